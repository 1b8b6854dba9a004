// Stand-in servers' in-memory store: seeded from stubs/data/*.json, changed by the requests the stand-ins answer.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Store {

	private JsonObject data;
	private long lastId;

	public Store() throws IOException {
		reload();
	}

	/** Back to the seed data: each test starts from it. */
	public synchronized void reload() throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/seed.json")), StandardCharsets.UTF_8))
				.getAsJsonObject();
		lastId = data.get("nextId").getAsLong();
		// each area's own seed file adds its rows to the tables of the same name
		try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/data"), "*.json")) {
			for (Path file : files) {
				if (!file.getFileName().toString().equals("seed.json")) {
					JsonObject area = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
					for (Map.Entry<String, JsonElement> e : area.entrySet()) {
						table(e.getKey()).addAll(e.getValue().getAsJsonArray());
					}
				}
			}
		}
	}

	public synchronized JsonArray table(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** The first row of the table whose key has the given value, or null. */
	public synchronized JsonObject find(String table, String key, String value) {
		List<JsonObject> rows = all(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public synchronized List<JsonObject> all(String table, String key, String value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : table(table)) {
			JsonObject row = e.getAsJsonObject();
			if (row.has(key) && row.get(key).getAsString().equals(value)) {
				rows.add(row);
			}
		}
		return rows;
	}

	public synchronized void remove(String table, JsonObject row) {
		table(table).remove(row);
	}

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}
}
