<?xml version="1.0" encoding="UTF-8"?>
<!--
  First stage of SchematronToXSL: copies the schema with every sch:include replaced by the
  element it points to (includes inside included files are resolved too).
-->
<xsl:stylesheet version="2.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:sch="http://purl.oclc.org/dsdl/schematron">

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="sch:include">
    <xsl:variable name="included" select="document(@href, .)"/>
    <xsl:apply-templates select="if ($included instance of document-node()) then $included/* else $included"/>
  </xsl:template>

</xsl:stylesheet>
