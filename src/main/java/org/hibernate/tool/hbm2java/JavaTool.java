package org.hibernate.tool.hbm2java;

/**
 * Helper the renderers create for Java naming; none of its members is called yet.
 */
public class JavaTool
{
}
