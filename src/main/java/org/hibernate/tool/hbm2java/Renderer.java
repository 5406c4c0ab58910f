package org.hibernate.tool.hbm2java;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

public interface Renderer
{
	public void configure(Properties pProps_) ;
	/**
	 * Writes the class's file to pWriter_. pSavedToPackage_ and pSavedToClass_ are the package and
	 * name it is saved under; pClass2ClassMap_ maps every class of the run to its mapping.
	 */
	public void render(String pSavedToPackage_, String pSavedToClass_, ClassMapping pClassMapping_, Map pClass2ClassMap_, PrintWriter pWriter_) throws Exception ;
	public String getSaveToPackage(ClassMapping pClazzToGen_) ;
	public String getSaveToClassName(ClassMapping pClazzToGen_) ;
	public boolean getConditionalGeneration() ;
	public String getRootFolder() ;
	public boolean isAppendable() ;
	/**
	 * Paired with setWriterHasCreated so callers can record that the writer was opened.
	 */
	public boolean isWriterHasCreated() ;
	public void setWriterHasCreated(boolean pWriterHasCreated_) ;
	/**
	 * Called once after the last class of a run, before the files are closed: a renderer of a
	 * shared file writes its closing tags here.
	 */
	public default void finish() {}
}
