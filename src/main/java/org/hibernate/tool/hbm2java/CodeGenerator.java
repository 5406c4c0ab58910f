/*
 * Turns command-line arguments into generated files. generate reads the options, then reads each
 * mapping file into ClassMapping objects, each tagged with the base name of its file. render
 * builds one renderer per configuration entry and asks each renderer, for each mapping, for a
 * package and class name, from which it derives the output file. Appendable renderers write every
 * mapping into one shared file: the writer is kept in sharedWriters and the renderer's
 * writer-created flag is set. Non-appendable renderers open and close a file per mapping. finish
 * runs on each renderer before generate closes the shared writers, so any closing text reaches the
 * files.
 */
package org.hibernate.tool.hbm2java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * The command-line start: runs the renderers that a configuration names over mapping files and
 * writes every file they render.
 */
public class CodeGenerator
{
	/**
	 * Appended to the message thrown when no mapping file is named.
	 */
	private static final String USAGE = "usage: CodeGenerator [--output DIR] [--config FILE] MAPPING.hbm.xml...";

	/**
	 * Any failure prints only the exception's message and exits with status 1; a successful run
	 * simply returns.
	 */
	public static void main(String[] args)
	{
		try
		{
			generate(args);
		}
		catch (Exception e)
		{
			System.err.println("error: " + e.getMessage());
			System.exit(1);
		}
	}

	public static void generate(String[] args) throws Exception
	{
		// The defaults are a "generated" folder relative to the working directory and the
		// codegen.xml resource that sits beside this class on the classpath.
		File output = new File("generated");
		InputStream config = CodeGenerator.class.getResourceAsStream("codegen.xml");
		List<String> mappingFiles = new ArrayList<String>();
		for (int i = 0; i < args.length; i++)
		{
			// An option takes the following argument only when one exists, so a trailing
			// "--output" with nothing after it is added as a mapping file name. Unknown options
			// are added the same way. Example: "--output out Shop.hbm.xml" gives output=out and
			// mappingFiles=[Shop.hbm.xml].
			if (args[i].equals("--output") && i + 1 < args.length)
				output = new File(args[++i]);
			else if (args[i].equals("--config") && i + 1 < args.length)
				config = new FileInputStream(args[++i]);
			else
				mappingFiles.add(args[i]);
		}
		// Checked before any file is read or written, so a bad call leaves no output behind.
		if (mappingFiles.isEmpty())
			throw new IllegalArgumentException("no mapping file given; " + USAGE);

		List<ClassMapping> mappings = new ArrayList<ClassMapping>();
		for (String mappingFile : mappingFiles)
		{
			try (InputStream in = new FileInputStream(mappingFile))
			{
				for (ClassMapping classMapping : ClassMapping.readMappings(in))
				{
					// Only the base name is recorded: "/tmp/x/Shop.hbm.xml" becomes
					// "Shop.hbm.xml".
					classMapping.setMappingFile(new File(mappingFile).getName());
					mappings.add(classMapping);
				}
			}
			catch (Exception e)
			{
				// Any failure, whether opening or parsing, stops the run before rendering starts;
				// the new exception carries the file name and the original message only.
				throw new Exception("cannot read mapping file " + mappingFile + ": " + e.getMessage());
			}
		}

		// Keyed by output file; the insertion order means files are closed in the order they were
		// first opened.
		Map<File, PrintWriter> sharedWriters = new LinkedHashMap<File, PrintWriter>();
		render(readConfiguration(config), mappings, output, sharedWriters);
		for (PrintWriter writer : sharedWriters.values())
			writer.close();
	}

	/**
	 * One Properties a renderer entry of the configuration, holding the entry's attributes: class,
	 * suffix, extension and any settings of the renderer's own.
	 */
	private static List<Properties> readConfiguration(InputStream in) throws Exception
	{
		List<Properties> configuration = new ArrayList<Properties>();
		// Closes the stream it is given, whether that is the default resource or a --config file.
		try (InputStream config = in)
		{
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config).getDocumentElement();
			// Every child element of the root becomes one entry, whatever its tag name.
			for (Element entry : ClassMapping.children(root))
			{
				Properties settings = new Properties();
				NamedNodeMap attributes = entry.getAttributes();
				// Every attribute is copied, so extra settings such as greeting="hello" reach the
				// renderer through configure.
				for (int i = 0; i < attributes.getLength(); i++)
					settings.setProperty(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
				configuration.add(settings);
			}
		}
		return configuration;
	}

	private static void render(List<Properties> configuration, List<ClassMapping> mappings, File output,
			Map<File, PrintWriter> sharedWriters) throws Exception
	{
		// Lets a renderer look up related mappings by fully qualified name; if two mappings share
		// a name, the later one wins.
		Map<String, ClassMapping> class2classmap = new HashMap<String, ClassMapping>();
		for (ClassMapping classMapping : mappings)
			class2classmap.put(classMapping.getFullyQualifiedName(), classMapping);

		// Each configuration entry gets its own instance, so two entries naming the same class
		// stay separate, kept in configuration order.
		Map<Renderer, Properties> renderers = new LinkedHashMap<Renderer, Properties>();
		for (Properties settings : configuration)
		{
			// The class attribute must name a Renderer with a no-argument constructor; otherwise
			// the reflection call throws and the run stops.
			Renderer renderer = (Renderer) Class.forName(settings.getProperty("class")).getDeclaredConstructor().newInstance();
			renderer.configure(settings);
			renderers.put(renderer, settings);
		}

		for (ClassMapping classMapping : mappings)
		{
			for (Map.Entry<Renderer, Properties> entry : renderers.entrySet())
			{
				Renderer renderer = entry.getKey();
				String packageName = renderer.getSaveToPackage(classMapping);
				// The suffix defaults to "" and the extension to "java". Example: Customer with
				// suffix Settings and extension txt in package com.acme.model gives <output>/<root
				// folder>/com/acme/model/CustomerSettings.txt.
				String className = renderer.getSaveToClassName(classMapping) + entry.getValue().getProperty("suffix", "");
				File folder = new File(new File(output, renderer.getRootFolder()), packageName.replace('.', File.separatorChar));
				File file = new File(folder, className + "." + entry.getValue().getProperty("extension", "java"));

				PrintWriter writer;
				// After its first mapping, an appendable renderer reuses the stored writer. This
				// depends on that renderer computing the same file for every mapping.
				if (renderer.isAppendable() && renderer.isWriterHasCreated())
				{
					writer = sharedWriters.get(file);
				}
				else
				{
					// Opening a FileOutputStream truncates any file already there.
					folder.mkdirs();
					writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
				}
				// Storing the writer and setting the flag on the first use sends every later
				// mapping down the shared branch above.
				if (renderer.isAppendable())
				{
					sharedWriters.put(file, writer);
					renderer.setWriterHasCreated(true);
				}
				renderer.render(packageName, className, classMapping, class2classmap, writer);
				if (!renderer.isAppendable())
					writer.close();
			}
		}
		// the shared files get their closing tags; the next run opens new ones
		for (Renderer renderer : renderers.keySet())
		{
			// Resetting the flag lets a second generate in the same JVM open fresh shared files
			// instead of looking up writers that are already closed.
			renderer.finish();
			renderer.setWriterHasCreated(false);
		}
	}
}
