package org.hibernate.tool.hbm2java;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One mapped class read from a Hibernate mapping file (hbm.xml): a class, or a subclass whose
 * super mapping is the class around it.
 */
public class ClassMapping
{
	private final ClassName className;
	private final Element element;
	private final ClassMapping superClassMapping;
	private final List<FieldProperty> fields = new ArrayList<FieldProperty>();
	private final Set<String> imports = new TreeSet<String>();
	private String mappingFile;

	private ClassMapping(String packageName, Element element, ClassMapping superClassMapping)
	{
		this.className = new ClassName(qualify(packageName, element.getAttribute("name")));
		this.element = element;
		this.superClassMapping = superClassMapping;
		for (Element child : children(element))
		{
			if (FieldProperty.isFieldElement(child))
			{
				fields.add(new FieldProperty(child, packageName));
			}
		}
	}

	/**
	 * Reads every class of a mapping file, each followed by its subclasses. The DOCTYPE's DTD is
	 * not fetched.
	 */
	public static List<ClassMapping> readMappings(InputStream in) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// throws parse errors without printing them
		builder.setErrorHandler(new DefaultHandler());
		Element root = builder.parse(in).getDocumentElement();
		List<ClassMapping> mappings = new ArrayList<ClassMapping>();
		for (Element child : children(root))
		{
			if (child.getTagName().equals("class"))
			{
				addMapping(mappings, root.getAttribute("package"), child, null);
			}
		}
		return mappings;
	}

	private static void addMapping(List<ClassMapping> mappings, String packageName, Element element, ClassMapping superClassMapping)
	{
		ClassMapping classMapping = new ClassMapping(packageName, element, superClassMapping);
		mappings.add(classMapping);
		for (Element child : children(element))
		{
			// subclass, joined-subclass and union-subclass
			if (child.getTagName().endsWith("subclass"))
			{
				addMapping(mappings, packageName, child, classMapping);
			}
		}
	}

	static List<Element> children(Element parent)
	{
		List<Element> children = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element)
			{
				children.add((Element) node);
			}
		}
		return children;
	}

	/**
	 * A class name with no dot is in the mapping file's package.
	 */
	static String qualify(String packageName, String name)
	{
		return name.indexOf('.') >= 0 || packageName.length() == 0 ? name : packageName + "." + name;
	}

	/**
	 * The text of the element's meta child with the given attribute, or null when there is none.
	 */
	static String getMeta(Element element, String attribute)
	{
		for (Element child : children(element))
		{
			if (child.getTagName().equals("meta") && child.getAttribute("attribute").equals(attribute))
			{
				return child.getTextContent().trim();
			}
		}
		return null;
	}

	public String getName()
	{
		return className.getName();
	}

	public String getFullyQualifiedName()
	{
		return className.getFullyQualifiedName();
	}

	/**
	 * The mapping's own properties, in file order.
	 */
	public List<FieldProperty> getFields()
	{
		return fields;
	}

	/**
	 * The properties inherited from the super mappings, the farthest first; the mapping's own
	 * properties are in getFields.
	 */
	public List<FieldProperty> getAllFields()
	{
		List<FieldProperty> allFields = new ArrayList<FieldProperty>();
		if (superClassMapping != null)
		{
			allFields.addAll(superClassMapping.getAllFields());
			allFields.addAll(superClassMapping.getFields());
		}
		return allFields;
	}

	/**
	 * The name of the mapping file that the class was read from, such as Shop.hbm.xml.
	 */
	public String getMappingFile()
	{
		return mappingFile;
	}

	public void setMappingFile(String mappingFile)
	{
		this.mappingFile = mappingFile;
	}

	public Set<String> getImports()
	{
		return imports;
	}

	public void addImport(Class clazz)
	{
		imports.add(clazz.getName());
	}

	public String getMetaAsString(String attribute)
	{
		return getMeta(element, attribute);
	}

	/**
	 * True when the class carries the meta attribute interface with the value true.
	 */
	public boolean isInterface()
	{
		return "true".equals(getMetaAsString("interface"));
	}

	public boolean isSuperInterface()
	{
		return superClassMapping != null && superClassMapping.isInterface();
	}
}
