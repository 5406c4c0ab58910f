/*
 * Checks the Java source produced by the DAO interface, Hibernate DAO, manager interface and
 * manager implementation renderers. Each test parses a mapping and renders it to a string through
 * Mappings. It then asserts on exact fragments of that string: package and import order, type
 * declarations, method signatures, and how many times a helper method is emitted.
 */
package org.hibernate.tool.hbm2java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JavaRenderersTest
{
	/**
	 * Shared body placed after the id of the Customer class. Category lives in the same package,
	 * AppProperty in another, and the set and the bag both target Order, so duplicate handling and
	 * foreign-package handling can be checked.
	 */
	private static final String FIELDS = "<many-to-one name=\"category\" class=\"Category\"/>"
			+ "<many-to-one name=\"setting\" class=\"com.common.model.AppProperty\"/>"
			+ "<set name=\"orders\"><key column=\"C\"/><one-to-many class=\"Order\"/></set>"
			+ "<bag name=\"returns\"><key column=\"R\"/><one-to-many class=\"Order\"/></bag>";

	@Test
	public void daoInterface() throws Exception
	{
		// The suffix is appended to the renderer's own save-to class name, which the assertions
		// expect to be CustomerDAO.
		String out = Mappings.render(new DAORenderer(), Mappings.read(FIELDS), "DAO");
		// startsWith pins the exact import order: the entity, then Category and Order, then the
		// foreign-package class. Order is imported once although two collections refer to it.
		assertTrue(out.startsWith("package com.acme.dao;\n\nimport com.acme.model.Customer;\nimport com.acme.model.Category;\n"
				+ "import com.acme.model.Order;\nimport com.common.model.AppProperty;\n"));
		assertTrue(out.contains("public interface CustomerDAO extends CommonDAO \n{"));
		assertTrue(out.contains("public abstract Customer findCustomerById(Long id);"));
		assertTrue(out.contains("public abstract List<Category> findCategoryList();"));
		// The many-to-one to the foreign-package class gets no list finder, while Category does.
		assertFalse(out.contains("findSettingList"));
		assertTrue(out.contains("public abstract Long[] getIdsFromOrderList(List<Order> lst);"));
		assertTrue(out.contains("public abstract List<Order> getOrderListByIds(Long[] ids);"));
		// Orders and returns both point at Order, so a count of 1 shows the id helper is emitted
		// per target class, not per collection.
		assertEquals(1, Mappings.count(out, "getIdsFromOrderList("));
	}

	@Test
	public void hibernateDao() throws Exception
	{
		String out = Mappings.render(new DAOHibernateRenderer(), Mappings.read(FIELDS), "DAOHibernate");
		assertTrue(out.startsWith("package com.acme.dao.hibernate;\n"));
		assertTrue(out.contains("import com.acme.model.Order;\nimport com.common.model.AppProperty;\nimport com.acme.dao.CustomerDAO;"));
		assertTrue(out.contains("public class CustomerDAOHibernate extends CommonDAOHibernate implements CustomerDAO\n{"));
		// Loading by id uses the fully qualified entity class, unlike the simple names used
		// elsewhere in the output.
		assertTrue(out.contains("getHibernateTemplate().get(com.acme.model.Customer.class, id);"));
		assertTrue(out.contains("return new ArrayList<Category>(); // TODO"));
		assertFalse(out.contains("findSettingList"));
		assertTrue(out.contains("public Long[] getIdsFromOrderList(List tlist)"));
		// Each id is turned into an entity, and a null id yields a null entry.
		assertTrue(out.contains("Order t = (ids[i] == null) ? null : (Order) getHibernateTemplate().get(Order.class, ids[i]);"));
		assertEquals(1, Mappings.count(out, "getIdsFromOrderList("));
	}

	@Test
	public void hibernateDaoListsATreeLikeRelationAsATree() throws Exception
	{
		// readAll is used because the class must be Category itself, with a self-referencing
		// parent marked tree-like.
		ClassMapping category = Mappings.readAll("<class name=\"Category\"><id name=\"id\" type=\"long\"/>"
				+ "<many-to-one name=\"parent\" class=\"Category\"><meta attribute=\"widget\">tree-like</meta></many-to-one></class>").get(0);
		String out = Mappings.render(new DAOHibernateRenderer(), category, "DAOHibernate");
		// The tree finder starts from the root loaded with id 1.
		assertTrue(out.contains("public List<Category> findParentList()\n    {\n        Category root = findCategoryById(new Long(1L));"));
		assertTrue(out.contains("if (cat.getParent() != null) {"));
		assertFalse(out.contains("// TODO"));
	}

	@Test
	public void managerInterface() throws Exception
	{
		String out = Mappings.render(new ManagerRenderer(), Mappings.read(FIELDS), "Manager");
		assertTrue(out.startsWith("package com.acme.service;\n"));
		assertTrue(out.contains("import com.common.service.CommonManager;"));
		assertTrue(out.contains("public interface CustomerManager extends CommonManager \n{"));
		assertTrue(out.contains("public abstract List<Category> getCategoryList();"));
		assertFalse(out.contains("getSettingList"));
		assertTrue(out.contains("public abstract List<Order> getOrderListByIds(Long[] ids);"));
		assertTrue(out.contains("import com.acme.model.Order;"));
		// Only getOrderListByIds is asserted above, but the count confirms the matching id helper
		// is still declared exactly once.
		assertEquals(1, Mappings.count(out, "getIdsFromOrderList("));
	}

	@Test
	public void managerImplementation() throws Exception
	{
		String out = Mappings.render(new ManagerImplRenderer(), Mappings.read(FIELDS), "ManagerImpl");
		assertTrue(out.startsWith("package com.acme.service.impl;\n\nimport com.acme.service.CustomerManager;\n"
				+ "import com.acme.dao.CustomerDAO;\nimport com.acme.model.Customer;\nimport com.acme.model.Category;\n"));
		assertTrue(out.contains("public class CustomerManagerImpl extends CommonManagerImpl implements CustomerManager\n{"));
		// Manager methods delegate to the DAO returned by getGenericDAO.
		assertTrue(out.contains("return getGenericDAO().findCategoryList();"));
		assertFalse(out.contains("getSettingList"));
		assertTrue(out.contains("return getGenericDAO().getIdsFromOrderList(lst);"));
		assertEquals(1, Mappings.count(out, "public Long[] getIdsFromOrderList("));
		// Counts guard against the entity getter and the Order helper being written twice.
		assertEquals(1, Mappings.count(out, "public Customer getCustomerById(Long id)"));
	}
}
