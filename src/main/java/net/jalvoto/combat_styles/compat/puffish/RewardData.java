/*
 * Static helpers for the reward parsers: create runs a parser and turns any RuntimeException it
 * throws into a Problem tied to the data's path, so the JSON readers below can simply throw on bad
 * input. Each reader returns an empty list for a missing key instead of failing.
 */
package net.jalvoto.combat_styles.compat.puffish;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardConfigContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

/** Shared plumbing for the reward registrations: build rewards from their data, read JSON fields. */
final class RewardData {
	private RewardData() {
	}

	/** Registration boilerplate: run a reward's parser, turning parse failures into a problem. */
	static <R extends Reward> Result<R, Problem> create(RewardConfigContext context, BiFunction<JsonElement, RewardConfigContext, R> factory) {
		// A failure from getData is passed on unchanged; the factory runs only when data is
		// present.
		return context.getData().andThen(data -> {
			try {
				return Result.success(factory.apply(data, context));
			} catch (RuntimeException exception) {
				// String.valueOf turns a null exception message into the text "null" instead of
				// throwing again.
				return Result.failure(data.getPath().createProblem(String.valueOf(exception.getMessage())));
			}
		});
	}

	static JsonObject object(JsonElement data) {
		if (!data.getJson().isJsonObject()) {
			throw new IllegalArgumentException("Expected an object");
		}
		return data.getJson().getAsJsonObject();
	}

	/**
	 * Accepts one value or an array: "a" gives ["a"], ["a","b"] gives both, and a missing key
	 * gives an empty list.
	 */
	static List<String> strings(JsonObject object, String key) {
		if (!object.has(key)) {
			return List.of();
		}
		if (!object.get(key).isJsonArray()) {
			return List.of(object.get(key).getAsString());
		}
		JsonArray array = object.getAsJsonArray(key);
		List<String> out = new ArrayList<>(array.size());
		for (int index = 0; index < array.size(); index++) {
			out.add(array.get(index).getAsString());
		}
		return out;
	}

	/**
	 * Unlike strings, a value that is not an array is ignored and gives an empty list; array
	 * entries that are not objects throw.
	 */
	static List<JsonObject> objects(JsonObject object, String key) {
		if (!object.has(key) || !object.get(key).isJsonArray()) {
			return List.of();
		}
		JsonArray array = object.getAsJsonArray(key);
		List<JsonObject> out = new ArrayList<>(array.size());
		for (int index = 0; index < array.size(); index++) {
			out.add(array.get(index).getAsJsonObject());
		}
		return out;
	}

	/**
	 * A non-object parent and a missing key both end up as the same "Missing" error.
	 */
	static JsonElement child(JsonElement data, String key) {
		return data.getAsObject()
				.andThen(object -> object.get(key))
				.getSuccess()
				.orElseThrow(() -> new IllegalArgumentException("Missing \"" + key + "\""));
	}
}
