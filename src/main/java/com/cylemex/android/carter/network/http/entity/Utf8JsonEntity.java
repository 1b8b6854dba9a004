package com.cylemex.android.carter.network.http.entity;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * A JSON request body encoded as UTF-8, sent with "Content-Type: application/json; charset=UTF-8".
 */
public class Utf8JsonEntity extends StringEntity {

	public Utf8JsonEntity(String json) {
		super(json, ContentType.APPLICATION_JSON);
	}
}
