/*
 * JUnit 3 TestCase whose test methods are named after StringUtil's unicode conversions; setUp only
 * calls the superclass.
 */
package com.drateto.securities.utility;

import junit.framework.TestCase;

public class StringUtilTest extends TestCase
{
    public void setUp() throws Exception
    {
        super.setUp();
    }

    public void tearDown()
    {
    }

    public void testString2Unicode()
    {
    }

    public void testUnicode2String()
    {
    }
}
