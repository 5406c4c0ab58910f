package org.hibernate.tool.hbm2java;

/**
 * Created by four renderers, which call none of its members.
 */
public class JavaTool
{
}
