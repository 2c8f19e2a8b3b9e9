<?xml version="1.0" encoding="UTF-8"?>
<!--
  JUnit XML results (a testsuites element of testsuite elements) to one HTML page: the totals,
  one row a suite, then each suite's test cases with the message of each failure and error.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" indent="yes" encoding="UTF-8"/>
  <xsl:param name="output.dir" select="'.'"/>

  <xsl:template match="/">
    <html>
      <head>
        <title>Unit Test Results</title>
        <xsl:call-template name="style"/>
      </head>
      <body>
        <h1>Unit Test Results</h1>
        <xsl:apply-templates select="testsuites" mode="summary"/>
        <xsl:apply-templates select="testsuites" mode="suites"/>
        <xsl:apply-templates select="testsuites/testsuite" mode="cases"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="style">
    <style type="text/css">
      body { font-family: sans-serif; font-size: 10pt; }
      table { border-collapse: collapse; margin-bottom: 1em; }
      th, td { border: 1px solid #999; padding: 2px 6px; text-align: left; vertical-align: top; }
      th { background: #ddd; }
      .Error, .Failure { color: #b00; font-weight: bold; }
      pre { margin: 0; white-space: pre-wrap; }
    </style>
  </xsl:template>

  <xsl:template match="testsuites" mode="summary">
    <xsl:variable name="tests" select="sum(testsuite/@tests)"/>
    <xsl:variable name="failures" select="sum(testsuite/@failures)"/>
    <xsl:variable name="errors" select="sum(testsuite/@errors)"/>
    <h2>Summary</h2>
    <table>
      <tr><th>Tests</th><th>Failures</th><th>Errors</th><th>Success rate</th><th>Time (s)</th></tr>
      <tr>
        <td><xsl:value-of select="$tests"/></td>
        <td><xsl:value-of select="$failures"/></td>
        <td><xsl:value-of select="$errors"/></td>
        <td>
          <xsl:choose>
            <xsl:when test="$tests = 0">-</xsl:when>
            <xsl:otherwise><xsl:value-of select="format-number(($tests - $failures - $errors) div $tests, '0.00%')"/></xsl:otherwise>
          </xsl:choose>
        </td>
        <td><xsl:value-of select="format-number(sum(testsuite/@time), '0.000')"/></td>
      </tr>
    </table>
  </xsl:template>

  <xsl:template match="testsuites" mode="suites">
    <h2>Test suites</h2>
    <table>
      <tr><th>Name</th><th>Tests</th><th>Failures</th><th>Errors</th><th>Time (s)</th><th>Time stamp</th><th>Host</th></tr>
      <xsl:for-each select="testsuite">
        <tr>
          <td><a href="#suite-{@id}"><xsl:value-of select="@name"/></a></td>
          <td><xsl:value-of select="@tests"/></td>
          <td><xsl:value-of select="@failures"/></td>
          <td><xsl:value-of select="@errors"/></td>
          <td><xsl:value-of select="@time"/></td>
          <td><xsl:value-of select="@timestamp"/></td>
          <td><xsl:value-of select="@hostname"/></td>
        </tr>
      </xsl:for-each>
    </table>
  </xsl:template>

  <xsl:template match="testsuite" mode="cases">
    <h3><a name="suite-{@id}"><xsl:value-of select="@name"/></a></h3>
    <table>
      <tr><th>Test case</th><th>Class</th><th>Status</th><th>Time (s)</th><th>Message</th></tr>
      <xsl:for-each select="testcase">
        <tr>
          <td><xsl:value-of select="@name"/></td>
          <td><xsl:value-of select="@classname"/></td>
          <xsl:choose>
            <xsl:when test="error"><td class="Error">Error</td></xsl:when>
            <xsl:when test="failure"><td class="Failure">Failure</td></xsl:when>
            <xsl:otherwise><td>Success</td></xsl:otherwise>
          </xsl:choose>
          <td><xsl:value-of select="@time"/></td>
          <td>
            <xsl:for-each select="error|failure">
              <xsl:value-of select="@message"/>
              <pre><xsl:value-of select="."/></pre>
            </xsl:for-each>
          </td>
        </tr>
      </xsl:for-each>
    </table>
  </xsl:template>

</xsl:stylesheet>
