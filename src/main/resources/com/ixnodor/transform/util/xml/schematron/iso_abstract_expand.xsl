<?xml version="1.0" encoding="UTF-8"?>
<!--
  Second stage of SchematronToXSL: a pattern with is-a becomes a copy of the abstract pattern it
  names, with each $param in its attributes and text replaced by the value given in sch:param.
  Abstract patterns themselves are dropped.
-->
<xsl:stylesheet version="2.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:sch="http://purl.oclc.org/dsdl/schematron">

  <xsl:key name="abstract-pattern" match="sch:pattern[@abstract = 'true']" use="@id"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="sch:pattern[@abstract = 'true']"/>

  <xsl:template match="sch:pattern[@is-a]">
    <xsl:variable name="abstract" select="key('abstract-pattern', @is-a)"/>
    <xsl:if test="empty($abstract)">
      <xsl:message terminate="yes">No abstract pattern with id <xsl:value-of select="@is-a"/></xsl:message>
    </xsl:if>
    <sch:pattern>
      <xsl:copy-of select="@* except @is-a"/>
      <xsl:apply-templates select="$abstract/node()" mode="instantiate">
        <xsl:with-param name="params" select="sch:param" tunnel="yes"/>
      </xsl:apply-templates>
    </sch:pattern>
  </xsl:template>

  <xsl:template match="*" mode="instantiate">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()" mode="instantiate"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="comment()|processing-instruction()" mode="instantiate">
    <xsl:copy/>
  </xsl:template>

  <xsl:template match="@*" mode="instantiate">
    <xsl:param name="params" tunnel="yes"/>
    <xsl:attribute name="{name()}" namespace="{namespace-uri()}" select="sch:substitute(., $params)"/>
  </xsl:template>

  <xsl:template match="text()" mode="instantiate">
    <xsl:param name="params" tunnel="yes"/>
    <xsl:value-of select="sch:substitute(., $params)"/>
  </xsl:template>

  <!-- Replaces $name by the param's value, longest names first so that $ab is not taken for $a. -->
  <xsl:function name="sch:substitute" as="xs:string" xmlns:xs="http://www.w3.org/2001/XMLSchema">
    <xsl:param name="text" as="xs:string"/>
    <xsl:param name="params" as="element()*"/>
    <xsl:variable name="sorted" as="element()*">
      <xsl:perform-sort select="$params">
        <xsl:sort select="string-length(@name)" order="descending"/>
      </xsl:perform-sort>
    </xsl:variable>
    <xsl:sequence select="sch:replace-all($text, $sorted)"/>
  </xsl:function>

  <xsl:function name="sch:replace-all" as="xs:string" xmlns:xs="http://www.w3.org/2001/XMLSchema">
    <xsl:param name="text" as="xs:string"/>
    <xsl:param name="params" as="element()*"/>
    <xsl:sequence select="if (empty($params)) then $text
        else sch:replace-all(replace($text, concat('\$', replace($params[1]/@name, '\.', '\\.'), '([^\w.\-]|$)'),
                                     concat(replace($params[1]/@value, '([\\$])', '\\$1'), '$1')),
                             subsequence($params, 2))"/>
  </xsl:function>

</xsl:stylesheet>
