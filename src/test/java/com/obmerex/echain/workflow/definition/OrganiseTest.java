/*
 * Checks the organisation class configured in OrgFactory against the sample data from
 * EngineTestSupport.createDatabase: login, structure, roles, groups, leaders, superiors, and the
 * OUCache user cache. Expected user lists are compared with List.of, so their order must match
 * what the queries return.
 */
package com.obmerex.echain.workflow.definition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.OrgIF;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.workflow.cache.OUCache;
import com.obmerex.echain.workflow.engine.EngineTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The default orgclass reads the organisation tables of the shipped schema: login, users of a role,
 * a department and a group, leaders, and the user cache.
 */
class OrganiseTest {

	private static OrgIF org;

	@BeforeAll
	static void database() throws Exception {
		EngineTestSupport.createDatabase();
		// Fetched once, after the database exists; every test shares it.
		org = OrgFactory.getInstance().getOrgClass();
	}

	/**
	 * Maps UserModels to user ids, keeping their order, so lists can be compared directly.
	 */
	private static List<String> ids(List users) {
		List<String> ids = new ArrayList<>();
		for (Object o : users) {
			ids.add(((UserModel) o).getUserid());
		}
		return ids;
	}

	@Test
	void configuredClassIsOrganise() {
		assertTrue(org instanceof Organise);
	}

	@Test
	void login() {
		UserModel um = org.isValidUser("1000", "lisi", "1", null);
		assertNotNull(um);
		assertEquals("李四", um.getUsername());
		assertEquals("1000", um.getOrgid());
		assertEquals(1, um.roleList.size());
		// A wrong password and an unknown user both give null rather than an exception.
		assertNull(org.isValidUser("1000", "lisi", "wrong", null));
		assertNull(org.isValidUser("1000", "nobody", "1", null));
	}

	@Test
	void structure() {
		assertEquals("1000", org.getRootOrg(null).getOrgid());
		assertEquals(2, org.getAllDepsByOrg("1000", null).size());
		assertEquals(List.of("wangwu", "zhaoliu"), ids(org.getAllUsersByDep("1000", "D02", null)));
		// These are users attached directly to the organisation rather than to a department.
		assertEquals(List.of("admin", "boss"), ids(org.getDirectUsersByOrg("1000", null)));
		assertEquals("1000", org.getOrgIdByUser("zhangsan", null));
		assertEquals("lisi@localhost", org.getUserEmail("1000", "lisi", null));
	}

	@Test
	void userEmailFallsBackWhenTheOrgDoesNotMatch() {
		// Organisation 2000 is not lisi's organisation 1000, yet the same address comes back.
		assertEquals("lisi@localhost", org.getUserEmail("2000", "lisi", null));
	}

	@Test
	void rolesGroupsAndLeaders() {
		assertEquals(List.of("lisi", "zhaoliu"), ids(org.getUsersByRole("1000", "R02", null)));
		assertEquals(2, org.getRolesByUser("1000", "zhaoliu", null).size());
		assertEquals(List.of("boss", "lisi", "zhaoliu"), ids(org.getUsersByGroup("1000", "G01", null)));
		assertEquals(List.of("boss"), ids(org.getOrgLeaders("1000", null)));
		assertEquals(List.of("lisi"), ids(org.getSuperiorUsers("1000", "zhangsan", null)));
		// One step up each time: zhangsan's superior is lisi, and lisi's is boss.
		assertEquals(List.of("boss"), ids(org.getSuperiorUsers("1000", "lisi", null)));
		assertEquals(List.of("zhangsan"), ids(org.getJuniorUsers("1000", "lisi", null)));
		assertEquals(List.of("lisi"), ids(org.getSameDepUsers("1000", "zhangsan", null)));
	}

	@Test
	void userCache() {
		OUCache cache = OUCache.getInstance();
		// Six users are cached, the same six that the root organisation lists across all its
		// users.
		assertEquals(6, cache.hmUMCache.size());
		assertEquals("示例公司", cache.rootOrgModel.getOrgname());
		assertEquals(2, cache.rootOrgModel.getDepList().size());
		assertEquals(6, cache.rootOrgModel.getAlluserList().size());
		assertEquals(2, ((UserModel) cache.hmUMCache.get("zhaoliu")).roleList.size());
	}
}
