package cn.ALLERO;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbSqlTest {
	static HashMap<String, Object> programme(String id) {
		HashMap<String, Object> look = new HashMap<>();
		look.put("NodeKey", "LookType");
		look.put("LookType", "rtsp://127.0.0.1/" + id);
		List<Map<String, Object>> children = new ArrayList<>();
		children.add(look);
		HashMap<String, Object> map = new HashMap<>();
		map.put("id", id);
		map.put("text", "节目" + id);
		map.put("NodeKey", "Content_Imgtext");
		map.put("Content_Imgtext", children);
		return map;
	}

	static List<String> ids(DB_SQL db) {
		List<String> ids = new ArrayList<>();
		for (Map<String, Object> m : (List<Map<String, Object>>) db.getDb(DB_SQL.TABLE_NAME_HIS))
			ids.add((String) m.get("id"));
		return ids;
	}

	@Test
	public void historyKeepsTheNewestUpToItsMaxAndMovesAReplayToTheTop() throws Exception {
		DB_SQL db = new DB_SQL(RuntimeEnvironment.getApplication(), DB_SQL.TABLE_NAME_HIS, DB_SQL.DB_MAP);
		// History is capped at three records.
		db.HistoryDBSetMaxCount(3);
		db.OpenDb();
		db.OpenTable(DB_SQL.TABLE_NAME_HIS);
		// Programme 3 is played twice. The second play moves it to the top instead of adding
		// another record.
		for (String id : new String[]{"1", "2", "3", "4", "5", "3"}) {
			db.AddDb(null, programme(id));
			Thread.sleep(3);   // the record's key is its time in ms
		}
		// Newest first. After 1 to 5 the table holds 5, 4, 3, and the replay of 3 gives 3, 5, 4.
		assertEquals(List.of("3", "5", "4"), ids(db));
		// getDb(null) reads the open table, and the nested Content_Imgtext list comes back with
		// its values.
		Map<String, Object> top = ((List<Map<String, Object>>) db.getDb(null)).get(0);
		assertEquals("节目3", top.get("text"));
		assertEquals("rtsp://127.0.0.1/3", ((List<Map<String, Object>>) top.get("Content_Imgtext")).get(0).get("LookType"));

		// delAll empties the table.
		db.delAll();
		assertEquals(List.of(), ids(db));
		db.CloseDb();
	}
}
