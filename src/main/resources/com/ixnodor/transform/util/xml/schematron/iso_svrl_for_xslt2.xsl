<?xml version="1.0" encoding="UTF-8"?>
<!--
  Last stage of SchematronToXSL: turns an expanded Schematron schema into an XSLT 2.0 stylesheet.
  Run on a document, that stylesheet writes an SVRL report: one svrl:active-pattern a pattern, one
  svrl:fired-rule a rule that matched a node, an svrl:failed-assert for each sch:assert whose test
  is false and an svrl:successful-report for each sch:report whose test is true.
  Within a pattern a node is handled by the first rule that matches it.
  Parameter phase: the id of the phase to check, or #ALL (the default is the schema's defaultPhase).
-->
<xsl:stylesheet version="2.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:axsl="http://www.w3.org/1999/XSL/TransformAlias"
    xmlns:sch="http://purl.oclc.org/dsdl/schematron"
    xmlns:svrl="http://purl.oclc.org/dsdl/svrl"
    exclude-result-prefixes="sch">

  <xsl:namespace-alias stylesheet-prefix="axsl" result-prefix="xsl"/>
  <xsl:output method="xml" indent="yes"/>

  <xsl:param name="phase" select="(/sch:schema/@defaultPhase, '#ALL')[1]"/>

  <xsl:key name="abstract-rule" match="sch:rule[@abstract = 'true']" use="@id"/>

  <xsl:variable name="active-patterns" select="
      if ($phase = '#ALL') then /sch:schema/sch:pattern
      else /sch:schema/sch:pattern[@id = /sch:schema/sch:phase[@id = $phase]/sch:active/@pattern]"/>

  <xsl:template match="/">
    <xsl:if test="not(sch:schema)">
      <xsl:message terminate="yes">Not a Schematron schema: the root element must be sch:schema</xsl:message>
    </xsl:if>
    <xsl:if test="$phase != '#ALL' and not(sch:schema/sch:phase[@id = $phase])">
      <xsl:message terminate="yes">Unknown phase <xsl:value-of select="$phase"/></xsl:message>
    </xsl:if>
    <xsl:apply-templates select="sch:schema"/>
  </xsl:template>

  <xsl:template match="sch:schema">
    <axsl:stylesheet version="2.0">
      <xsl:for-each select="sch:ns">
        <xsl:namespace name="{@prefix}" select="string(@uri)"/>
      </xsl:for-each>
      <axsl:output method="xml" indent="yes"/>
      <xsl:apply-templates select="sch:let" mode="global"/>
      <xsl:apply-templates select="/sch:schema/sch:phase[@id = $phase]/sch:let" mode="global"/>

      <axsl:template match="/">
        <svrl:schematron-output>
          <xsl:copy-of select="@schemaVersion"/>
          <xsl:if test="sch:title">
            <xsl:attribute name="title" select="normalize-space(sch:title)"/>
          </xsl:if>
          <xsl:if test="$phase != '#ALL'">
            <xsl:attribute name="phase" select="$phase"/>
          </xsl:if>
          <xsl:for-each select="sch:ns">
            <svrl:ns-prefix-in-attribute-values uri="{@uri}" prefix="{@prefix}"/>
          </xsl:for-each>
          <xsl:for-each select="$active-patterns">
            <svrl:active-pattern>
              <xsl:copy-of select="@id"/>
              <xsl:if test="sch:title">
                <xsl:attribute name="name" select="normalize-space(sch:title)"/>
              </xsl:if>
            </svrl:active-pattern>
            <axsl:apply-templates select="/" mode="M{generate-id()}"/>
          </xsl:for-each>
        </svrl:schematron-output>
      </axsl:template>

      <xsl:apply-templates select="$active-patterns"/>

      <axsl:template name="location">
        <axsl:for-each select="ancestor-or-self::*">
          <axsl:value-of select="concat('/', name(), '[', count(preceding-sibling::*[name() = name(current())]) + 1, ']')"/>
        </axsl:for-each>
        <axsl:if test=". instance of attribute()">
          <axsl:value-of select="concat('/@', name())"/>
        </axsl:if>
      </axsl:template>
    </axsl:stylesheet>
  </xsl:template>

  <xsl:template match="sch:pattern">
    <xsl:variable name="mode" select="concat('M', generate-id())"/>
    <xsl:apply-templates select="sch:let" mode="global"/>
    <xsl:for-each select="sch:rule[not(@abstract = 'true')]">
      <axsl:template match="{@context}" priority="{1000 - position()}" mode="{$mode}">
        <svrl:fired-rule context="{@context}">
          <xsl:copy-of select="@id|@role"/>
        </svrl:fired-rule>
        <xsl:apply-templates select="sch:let" mode="local"/>
        <xsl:apply-templates select="sch:assert|sch:report|sch:extends"/>
        <axsl:apply-templates select="@*|*" mode="{$mode}"/>
      </axsl:template>
    </xsl:for-each>
    <axsl:template match="text()" priority="-1" mode="{$mode}"/>
    <axsl:template match="@*|node()" priority="-2" mode="{$mode}">
      <axsl:apply-templates select="@*|*" mode="{$mode}"/>
    </axsl:template>
  </xsl:template>

  <xsl:template match="sch:extends">
    <xsl:variable name="abstract" select="key('abstract-rule', @rule)"/>
    <xsl:if test="empty($abstract)">
      <xsl:message terminate="yes">No abstract rule with id <xsl:value-of select="@rule"/></xsl:message>
    </xsl:if>
    <xsl:apply-templates select="$abstract/sch:let" mode="local"/>
    <xsl:apply-templates select="$abstract/(sch:assert|sch:report|sch:extends)"/>
  </xsl:template>

  <xsl:template match="sch:let" mode="global">
    <axsl:variable name="{@name}" select="{if (@value) then @value else '()'}"/>
  </xsl:template>

  <xsl:template match="sch:let" mode="local">
    <axsl:variable name="{@name}" select="{if (@value) then @value else '()'}"/>
  </xsl:template>

  <xsl:template match="sch:assert">
    <axsl:choose>
      <axsl:when test="{@test}"/>
      <axsl:otherwise>
        <svrl:failed-assert test="{@test}">
          <xsl:call-template name="result-content"/>
        </svrl:failed-assert>
      </axsl:otherwise>
    </axsl:choose>
  </xsl:template>

  <xsl:template match="sch:report">
    <axsl:if test="{@test}">
      <svrl:successful-report test="{@test}">
        <xsl:call-template name="result-content"/>
      </svrl:successful-report>
    </axsl:if>
  </xsl:template>

  <xsl:template name="result-content">
    <xsl:copy-of select="@id|@role|@flag"/>
    <axsl:attribute name="location">
      <axsl:call-template name="location"/>
    </axsl:attribute>
    <svrl:text>
      <xsl:apply-templates mode="text"/>
    </svrl:text>
  </xsl:template>

  <xsl:template match="sch:name" mode="text">
    <axsl:value-of select="name({if (@path) then @path else '.'})"/>
  </xsl:template>

  <xsl:template match="sch:value-of" mode="text">
    <axsl:value-of select="{@select}"/>
  </xsl:template>

  <xsl:template match="*" mode="text">
    <xsl:apply-templates mode="text"/>
  </xsl:template>

  <xsl:template match="text()" mode="text">
    <axsl:text><xsl:value-of select="."/></axsl:text>
  </xsl:template>

</xsl:stylesheet>
