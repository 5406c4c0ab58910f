/*
 * Checks how mapping XML becomes ClassMapping and FieldProperty objects: class naming, field
 * order, type resolution, nullability and length, common and uploaded-file fields, and subclass
 * inheritance. Each test feeds an XML snippet to the Mappings helpers and compares field names or
 * short letter codes in a single string. The expectations show that the mapping package is
 * com.acme.model and that a class from Mappings.read starts with an id field.
 */
package org.hibernate.tool.hbm2java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ClassMappingTest
{
	/**
	 * Field names in list order, so a whole list can be compared as one string.
	 */
	private static List<String> names(List<FieldProperty> fields)
	{
		List<String> names = new ArrayList<String>();
		for (FieldProperty field : fields)
			names.add(field.getFieldName());
		return names;
	}

	@Test
	public void readsClassesFieldsInFileOrderAndTheirTypes() throws Exception
	{
		// Covers every field kind, a meta with padded text, a version element that must be
		// skipped, and a second class whose name is already dotted.
		List<ClassMapping> mappings = Mappings.readAll(
				"<class name=\"Customer\"><meta attribute=\"schoolYear\"> x.SCHOOL_YEAR </meta>"
				+ "<id name=\"id\" type=\"long\"/>"
				+ "<property name=\"age\" type=\"int\"/>"
				+ "<property name=\"amount\" type=\"big_decimal\"/>"
				+ "<property name=\"born\" type=\"timestamp\"/>"
				+ "<property name=\"code\" type=\"java.lang.String\"/>"
				+ "<many-to-one name=\"category\" class=\"Category\"/>"
				+ "<many-to-one name=\"setting\" class=\"com.common.model.AppProperty\"/>"
				+ "<set name=\"orders\"><key column=\"C\"/><one-to-many class=\"Order\"/></set>"
				+ "<bag name=\"tags\"><key column=\"C\"/><many-to-many class=\"org.tags.Tag\"/></bag>"
				+ "<list name=\"notes\"><key column=\"C\"/><element type=\"string\"/></list>"
				+ "<version name=\"version\"/>"
				+ "</class><class name=\"org.other.Region\"/>");
		ClassMapping customer = mappings.get(0);
		assertEquals("Customer", customer.getName());
		assertEquals("com.acme.model.Customer", customer.getFullyQualifiedName());
		assertEquals("org.other.Region", mappings.get(1).getFullyQualifiedName());
		// Meta text is trimmed: " x.SCHOOL_YEAR " becomes "x.SCHOOL_YEAR".
		assertEquals("x.SCHOOL_YEAR", customer.getMetaAsString("schoolYear"));
		assertNull(customer.getMetaAsString("interface"));
		// version is missing because isFieldElement rejects it.
		assertEquals("[id, age, amount, born, code, category, setting, orders, tags, notes]", names(customer.getFields()).toString());

		// Short names follow the type table: long→Long, int→Integer, timestamp→Date; set→Set, and
		// both bag and list→List.
		String[] types = { "Long", "Integer", "BigDecimal", "Date", "String", "Category", "AppProperty", "Set", "List", "List" };
		for (int i = 0; i < types.length; i++)
			assertEquals(types[i], customer.getFields().get(i).getClassType().getName());

		List<FieldProperty> f = customer.getFields();
		// An undotted class attribute gets the mapping package.
		assertEquals("com.acme.model.Category", f.get(5).getClassType().getFullyQualifiedName());
		assertEquals("Order", f.get(7).getForeignClass().getName());
		assertEquals("org.tags.Tag", f.get(8).getForeignClass().getFullyQualifiedName());
		// The list of string elements has no one-to-many or many-to-many child, and a many-to-one
		// never sets a foreign class, so both give null.
		assertNull(f.get(9).getForeignClass());
		assertNull(f.get(5).getForeignClass());
		assertTrue(f.get(0).isIdentifier() && f.get(5).isManyToOne() && f.get(7).isCollection() && f.get(9).isCollection());
		assertFalse(f.get(5).isCollection() || f.get(7).isManyToOne());
	}

	@Test
	public void typeKinds() throws Exception
	{
		List<FieldProperty> f = Mappings.read(
				"<property name=\"age\" type=\"integer\"/><property name=\"price\" type=\"double\"/>"
				+ "<property name=\"name\" type=\"string\"/><property name=\"initial\" type=\"character\"/>"
				+ "<property name=\"born\" type=\"date\"/><property name=\"since\" type=\"java.util.Calendar\"/>"
				+ "<property name=\"active\" type=\"boolean\"/><property name=\"body\" type=\"text\"/>"
				+ "<many-to-one name=\"category\" class=\"Category\"/>"
				+ "<many-to-one name=\"setting\" class=\"com.common.model.AppProperty\"/>"
				+ "<set name=\"orders\"><key column=\"C\"/><one-to-many class=\"Order\"/></set>").getFields();
		String kinds = "";
		for (FieldProperty field : f)
			kinds += field.getFieldName() + ":" + (field.isNumeric() ? "N" : "") + (field.isCharType() ? "C" : "")
					+ (field.isDatetimeType() ? "D" : "") + (field.isUserDefinedType() ? "U" : "") + " ";
		// N numeric, C char, D date, U user-defined. The leading "id:N" is the id field of type
		// long. active (boolean) and body ("text") get no letter, and orders gets none because
		// java.util.Set is in java.*.
		assertEquals("id:N age:N price:N name:C initial:C born:D since:D active: body: category:U setting:U orders: ", kinds);
	}

	@Test
	public void nullableAndLengthFromTheFieldOrItsColumn() throws Exception
	{
		List<FieldProperty> f = Mappings.read(
				"<property name=\"a\" type=\"string\" length=\"20\" not-null=\"true\"/>"
				+ "<property name=\"b\" type=\"string\"><column name=\"B\" length=\"300\" not-null=\"true\"/></property>"
				+ "<property name=\"c\" type=\"string\" not-null=\"false\"/>"
				+ "<many-to-one name=\"d\" class=\"D\" not-null=\"true\"/>").getFields();
		// Index 0 is the id, so the declared fields start at index 1: a carries its attributes on
		// the element, b on its column child, c says not-null="false", and d is a many-to-one.
		assertFalse(f.get(0).isNullable());
		assertEquals(0, f.get(0).getLength());
		assertFalse(f.get(1).isNullable());
		assertEquals(20, f.get(1).getLength());
		assertFalse(f.get(2).isNullable());
		assertEquals(300, f.get(2).getLength());
		assertTrue(f.get(3).isNullable());
		assertEquals(0, f.get(3).getLength());
		// The many-to-one's not-null is read the same way as a property's.
		assertFalse(f.get(4).isNullable());
	}

	@Test
	public void commonAuditAndUploadedFileFields() throws Exception
	{
		List<FieldProperty> f = Mappings.read(
				"<property name=\"createdBy\" type=\"string\"/><property name=\"createdDate\" type=\"timestamp\"/>"
				+ "<property name=\"updatedBy\" type=\"string\"/><property name=\"updatedDate\" type=\"date\"/>"
				+ "<property name=\"created\" type=\"date\"/>"
				+ "<many-to-one name=\"photo\" class=\"com.common.model.UploadedFile\"><meta attribute=\"widget\">x</meta></many-to-one>"
				+ "<many-to-one name=\"file\" class=\"UploadedFile\"/>").getFields();
		String kinds = "";
		for (FieldProperty field : f)
			kinds += (field.isCommonField() ? "C" : "") + (field.isAuditField() ? "A" : "") + (field.isCommonDateField() ? "D" : "")
					+ (field.isPredefinedUploadedFileClassType() ? "U" : "") + " ";
		// One code plus a space per field: id "", createdBy "CA", createdDate "CAD", updatedBy
		// "CA", updatedDate "CAD", created "" (not in the common list), photo "U", and file ""
		// because it is qualified into the mapping package.
		assertEquals(" CA CAD CA CAD  U  ", kinds);
		assertEquals("x", f.get(6).getMetaAsString("widget"));
		assertNull(f.get(7).getMetaAsString("widget"));
		// The accessor name upper-cases the first character: photo gives Photo.
		assertEquals("Photo", f.get(6).getAccessorName());
	}

	@Test
	public void subclassesFollowTheirClassAndInheritItsFields() throws Exception
	{
		// A subclass nested inside a joined-subclass, plus a union-subclass, checks the recursion
		// and all three tag endings.
		List<ClassMapping> mappings = Mappings.readAll(
				"<class name=\"Party\"><meta attribute=\"interface\">true</meta><id name=\"id\" type=\"long\"/>"
				+ "<property name=\"name\" type=\"string\"/>"
				+ "<joined-subclass name=\"Person\"><key column=\"ID\"/><property name=\"born\" type=\"date\"/>"
				+ "<subclass name=\"Pupil\"><property name=\"grade\" type=\"int\"/></subclass></joined-subclass>"
				+ "<union-subclass name=\"Company\"/></class>");
		ClassMapping party = mappings.get(0), person = mappings.get(1), pupil = mappings.get(2);
		// Mappings come out depth first: Party, Person, Pupil, then Company.
		assertEquals("Person Pupil Company", person.getName() + " " + pupil.getName() + " " + mappings.get(3).getName());
		assertTrue(party.isInterface() && !party.isSuperInterface());
		// Only the direct super mapping counts: Pupil's super is Person, which is not marked as an
		// interface.
		assertTrue(person.isSuperInterface() && !pupil.isSuperInterface());
		assertEquals("[born]", names(person.getFields()).toString());
		// getAllFields leaves out the mapping's own fields. Pupil gets Party's fields before
		// Person's, and Party, having no super mapping, gets none.
		assertEquals("[id, name]", names(person.getAllFields()).toString());
		assertEquals("[id, name, born]", names(pupil.getAllFields()).toString());
		assertEquals("[]", names(party.getAllFields()).toString());
	}
}
