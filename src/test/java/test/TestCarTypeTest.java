/*
 * Runs TestCarType.main five times with System.out redirected to a UTF-8 buffer and expects
 * exactly four output lines: a "count:" line, then brand, series and model JSON. Each JSON line is
 * checked twice: once by walking the raw Gson tree against patterns, and once by the app's own
 * parser (brandJson, parseJson, modelsJson). Each parser's list size must equal the count taken
 * from the raw tree. Every run is checked on its own.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.mitenix.kartor.domain.CarBrandBean;
import cn.mitenix.kartor.domain.CarModelsBean;
import cn.mitenix.kartor.domain.CarTypeBean;

/** Job I1: TestCarType's main() prints sample brand, series and model lists that the app's own parsers read. */
public class TestCarTypeTest {

	private static final String HAN = "[\\u4e00-\\u9fa5]";

	@Test
	public void mainPrintsBrandSeriesAndModelListsTheAppReads() throws Exception {
		for (int run = 0; run < 5; run++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PrintStream console = System.out;
			// Autoflush and UTF-8 here match the UTF-8 decoding below, so no bytes are lost or
			// misread.
			System.setOut(new PrintStream(out, true, "UTF-8"));
			try {
				TestCarType.main(new String[0]);
			} finally {
				// Restoring in finally keeps later output off the buffer even when main throws.
				System.setOut(console);
			}
			// trim drops the trailing newline, so split yields exactly the four printed lines.
			String[] lines = new String(out.toByteArray(), StandardCharsets.UTF_8).trim().split("\n");
			assertEquals(4, lines.length);

			// brands: one object a letter, letters in alphabetical order, as many as "count:" says
			JsonArray letters = JsonParser.parseString(lines[1]).getAsJsonObject().getAsJsonArray("msg");
			// With three letter objects, for example, the first line must read "count:3".
			assertEquals("count:" + letters.size(), lines[0]);
			ArrayList<CarBrandBean> brands = CarBrandBean.brandJson(lines[1]);
			int brandCount = 0;
			// Starting just below 'A' lets 'A' pass the strict check, which also rejects a
			// repeated letter.
			char last = 'A' - 1;
			for (JsonElement e : letters) {
				String letter = e.getAsJsonObject().keySet().iterator().next();
				assertTrue(letter.matches("[A-Z]") && letter.charAt(0) > last);
				last = letter.charAt(0);
				brandCount += e.getAsJsonObject().getAsJsonArray(letter).size();
			}
			// Brands summed over the letters must match the parser's list, for example 2 under A
			// plus 3 under B gives 5.
			assertEquals(brandCount, brands.size());
			for (CarBrandBean b : brands) {
				assertTrue(b.getBna(), b.getBna().matches(HAN + "{0,12}"));
				// The icon number must fall between 343 and 355.
				assertTrue(b.getBrandCarPath(), b.getBrandCarPath().matches("http://pic\\.sc\\.chinaz\\.com/Files/pic/icons128/4583/3(4[3-9]|5[0-5])\\.png"));
			}

			// series with their types: every type carries the first pinyin letter of its name as idx
			JsonArray series = JsonParser.parseString(lines[2]).getAsJsonObject().getAsJsonArray("msg");
			int typeCount = 0;
			for (JsonElement s : series) {
				for (JsonElement t : s.getAsJsonObject().getAsJsonArray("ct")) {
					JsonObject type = t.getAsJsonObject();
					assertTrue(type.get("tna").getAsString().matches(HAN + "{0,24}"));
					// idx is a single capital letter or a single space.
					assertTrue(type.get("idx").getAsString().matches("[A-Z ]"));
					assertTrue(type.get("path").getAsString().matches("http://pic2\\.sc\\.chinaz\\.com/Files/pic/icons128/5463/[0-8]\\.png"));
					typeCount++;
				}
			}
			// The parser must flatten every series' "ct" array into one list of types.
			assertEquals(typeCount, CarTypeBean.parseJson(lines[2]).size());

			// models
			ArrayList<CarModelsBean> models = CarModelsBean.modelsJson(lines[3]);
			assertEquals(JsonParser.parseString(lines[3]).getAsJsonObject().getAsJsonArray("msg").size(), models.size());
			for (CarModelsBean m : models) {
				assertEquals("1.4", m.getDpm());
				assertTrue(m.getCna().matches(HAN + "{0,30}"));
			}
		}
	}
}
