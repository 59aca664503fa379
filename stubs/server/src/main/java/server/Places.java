/*
 * The place search of the stand-in server (not the real service): pages/searchLocation.json, which
 * the map pickers (MapEditActivity, GoogleMapEditActivity) call with the text the user typed. It
 * searches a small gazetteer of its own (well-known places with their coordinates) and answers in
 * the shape of a place text search, model/json/JMapInfoCovers: {code, status, results: JMapInfo}.
 * status is "OK" with results, "ZERO_RESULTS" when nothing matches. Every word typed must appear
 * in the place's name or address; places whose name holds the words come first.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Places {

	/** name, address, latitude, longitude. */
	private static final Object[][] GAZETTEER = {
			{"The Bund", "Zhongshan East 1st Road, Huangpu, Shanghai, China", 31.2400, 121.4900},
			{"People's Square", "Huangpu, Shanghai, China", 31.2304, 121.4737},
			{"Oriental Pearl Tower", "1 Century Avenue, Lujiazui, Pudong, Shanghai, China", 31.2397, 121.4998},
			{"Shanghai Hongqiao Railway Station", "Shenhong Road, Minhang, Shanghai, China", 31.1940, 121.3200},
			{"Tiananmen Square", "Dongcheng, Beijing, China", 39.9055, 116.3976},
			{"Beijing Railway Station", "Maojiawan Hutong, Dongcheng, Beijing, China", 39.9029, 116.4270},
			{"Temple of Heaven", "Tiantan East Road, Dongcheng, Beijing, China", 39.8822, 116.4066},
			{"Canton Tower", "222 Yuejiang West Road, Haizhu, Guangzhou, China", 23.1066, 113.3245},
			{"Shenzhen Bay Park", "Binhai Boulevard, Nanshan, Shenzhen, China", 22.5080, 113.9460},
			{"West Lake", "Xihu, Hangzhou, Zhejiang, China", 30.2427, 120.1500},
			{"Star Ferry Pier", "Salisbury Road, Tsim Sha Tsui, Kowloon, Hong Kong", 22.2936, 114.1688},
			{"Victoria Peak", "Peak Road, The Peak, Hong Kong", 22.2759, 114.1455},
			{"Taipei 101", "7 Xinyi Road Section 5, Xinyi, Taipei, Taiwan", 25.0340, 121.5645},
			{"Taipei Main Station", "3 Beiping West Road, Zhongzheng, Taipei, Taiwan", 25.0478, 121.5170},
			{"Senado Square", "Largo do Senado, Macau", 22.1936, 113.5399},
	};

	private Places() {
	}

	static void register() {
		StandInServer.ROUTES.put("pages/searchLocation.json", Places::searchLocation);
	}

	/** keyword -> JMapInfoCovers {code, status, results}. */
	static Object searchLocation(StandInServer.Request request) {
		if (Session.me(request) == null) {
			return Session.notSignedIn();
		}
		String keyword = request.get("keyword");
		if (Reply.blank(keyword)) {
			return Reply.fail(Reply.BAD_PARAMS, "keyword is required");
		}
		String[] words = keyword.trim().toLowerCase(Locale.ROOT).split("[\\s,]+");
		List<Map<String, Object>> byName = new ArrayList<>();
		List<Map<String, Object>> byAddress = new ArrayList<>();
		for (Object[] place : GAZETTEER) {
			String name = ((String) place[0]).toLowerCase(Locale.ROOT);
			String text = name + " " + ((String) place[1]).toLowerCase(Locale.ROOT);
			boolean all = true;
			boolean inName = true;
			for (String word : words) {
				all &= text.contains(word);
				inName &= name.contains(word);
			}
			if (all) {
				(inName ? byName : byAddress).add(place(place));
			}
		}
		List<Object> results = new ArrayList<>(byName);
		results.addAll(byAddress);
		return Reply.ok("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
	}

	/** model/json/JMapInfo. */
	static Map<String, Object> place(Object[] place) {
		return Reply.obj(
				"name", place[0],
				"formatted_address", place[0] + ", " + place[1],
				"geometry", Reply.obj("location", Reply.obj("lat", place[2], "lng", place[3])));
	}
}
