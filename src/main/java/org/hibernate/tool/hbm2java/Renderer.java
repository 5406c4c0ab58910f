package org.hibernate.tool.hbm2java;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

public interface Renderer
{
	public void configure(Properties pProps_) ;
	/**
	 * pStrType_ and pMappingId_ are handed in beside the class mapping, and output goes to the
	 * given PrintWriter.
	 */
	public void render(String pStrType_, String pMappingId_, ClassMapping pClassMapping_, Map pVelocityContext_, PrintWriter pSb_) throws Exception ;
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
