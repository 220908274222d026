package com.velverio.emei.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Each response shape, read the way the screens read it: envelope, then data as text. */
public class EntityParseTest {

	private static String data(String body) throws Exception {
		return new JSONObject(body).getString("data");
	}

	@Test
	public void listShapes() throws Exception {
		String news = data("{\"status\":0,\"pageCount\":2,\"data\":[{\"_id\":\"n1\",\"subject\":\"开幕\","
				+ "\"createdAt\":\"2026-12-01\",\"pictures\":[\"http://h/p.png\"],\"startAt\":\"10:00\",\"endAt\":\"11:00\"}]}");
		NewsEntity n = NewsEntity.parse(news).get(0);
		assertEquals(Arrays.asList("n1", "开幕", "2026-12-01", "http://h/p.png"),
				Arrays.asList(n.get_id(), n.getSubject(), n.getCreatedAt(), n.getPictures().get(0)));
		NewsEntity c = NewsEntity.parseCampaign(news).get(0);
		assertEquals("10:00 - 11:00", c.getStartAt() + " - " + c.getEndAt());

		ExhibitorsEntity e = ExhibitorsEntity.parse(data("{\"status\":0,\"data\":[{\"_id\":\"e1\",\"title\":\"白塔\"}]}")).get(0);
		assertEquals("e1白塔", e.get_id() + e.getTitle());

		MessageEntity m = MessageEntity.parse("[{\"subject\":\"s\",\"content\":\"c\",\"createdAt\":\"t\"}]").get(0);
		assertEquals("sct", m.getSubject() + m.getContent() + m.getCreatedAt());

		MessageObject o = MessageObject.parse("[{\"createdAt\":\"t\",\"senderId\":\"u1\",\"touristId\":\"u1\","
				+ "\"content\":\"hi\",\"nickname\":\"nk\"}]").get(0);
		assertEquals("tu1u1hink", o.getCreatedAt() + o.getSenderId() + o.getTouristId() + o.getContent() + o.getNickname());

		PrizeBean p = PrizeBean.parse("[{\"_id\":\"pt1\",\"name\":\"卡\",\"exchangeCost\":3,\"validFrom\":\"2027\",\"icon\":\"i\"}]").get(0);
		assertEquals("pt1卡3 2027i", p.get_id() + p.getName() + p.getExchangeCost() + " " + p.getValidFrom() + p.getIcon());

		FoundTreasureBean f = FoundTreasureBean.parse("[{\"_id\":\"r1\",\"name\":\"舍利\",\"icon\":\"i\",\"createdAt\":\"t\"}]").get(0);
		assertEquals("舍利it", f.getName() + f.getIcon() + f.getCreatedAt());

		ApproachEntity a = ApproachEntity.parse("[{\"major\":10001,\"minor\":2,\"exhibitorId\":\"e1\",\"title\":\"白塔\"}]").get(0);
		assertEquals("10001/2 e1白塔", a.getMajor() + "/" + a.getMinor() + " " + a.getExhibitorId() + a.getTitle());

		assertNull(NewsEntity.parse("{}"));
		assertNull(PrizeBean.parse("oops"));
	}

	@Test
	public void objectShapes() throws Exception {
		NewsDetailsEntity d = NewsDetailsEntity.parseExhibiDetails(data("{\"status\":0,\"data\":{\"content\":\"正文\","
				+ "\"pictures\":[\"a\",\"b\"],\"startAt\":\"s\",\"endAt\":\"e\"}}"));
		assertEquals(Arrays.asList("正文", "[a, b]", "s", "e"),
				Arrays.asList(d.getContent(), d.getList().toString(), d.getStartAt(), d.getEndAt()));

		ExhibitorsDetailsEntity x = ExhibitorsDetailsEntity.parse("{\"_id\":\"e1\",\"content\":\"c\",\"pictures\":[\"p\"]}");
		assertEquals("e1cp", x.get_id() + x.getContent() + x.getPictures().get(0));

		OrganizerEntity org = OrganizerEntity.parse("[{\"content\":\"主办\",\"pictures\":[\"p\"]}]");
		assertEquals("主办p", org.getContent() + org.getPictures().get(0));

		PavilionsEntity pav = PavilionsEntity.parse("{\"description\":\"1楼\"}");
		assertEquals("1楼0", pav.getDescription() + pav.getPicturesList().size());

		PersonProfileEntity me = PersonProfileEntity.parse("{\"avatar\":\"av\",\"phone\":\"138\",\"nickname\":\"nk\","
				+ "\"gender\":\"男\",\"age\":18,\"hometown\":\"四川成都\"}");
		assertEquals(Arrays.asList("av", "138", "nk", "男", "18", "四川成都"), Arrays.asList(me.getAvatar(),
				me.getPhone(), me.getNickname(), me.getGender(), me.getAge(), me.getHometown()));

		assertNull(PersonProfileEntity.parse("[]"));
		assertNull(PavilionsEntity.parse("[]"));
	}

	@Test
	public void forumShapesWithGson() {
		Gson gson = new Gson();
		LunTanList threads = gson.fromJson("{\"status\":0,\"msg\":\"成功\",\"pageCount\":3,\"data\":[{\"_id\":\"t1\","
				+ "\"subject\":\"问\",\"username\":\"u\",\"createdAt\":\"c\"}]}", LunTanList.class);
		BaseList t = threads.getData().get(0);
		assertEquals("0成功3 t1问uc", threads.getStatus() + threads.getMsg() + threads.getPageCount() + " "
				+ t.get_id() + t.getSubject() + t.getUsername() + t.getCreatedAt());

		LunTanDetailList thread = gson.fromJson("{\"status\":0,\"data\":{\"subject\":\"问\",\"content\":\"内容\","
				+ "\"comments\":[{\"comment\":\"答\",\"avatar\":\"a\",\"username\":\"v\"}]}}", LunTanDetailList.class);
		List<BaseList> comments = thread.getData().getComments();
		assertEquals("内容答av", thread.getData().getContent() + comments.get(0).getComment()
				+ comments.get(0).getAvatar() + comments.get(0).getUsername());

		BaseEntity failed = gson.fromJson("{\"status\":1,\"msg\":\"未登录\"}", BaseEntity.class);
		assertEquals("1未登录", failed.getStatus() + failed.getMsg());
	}
}
