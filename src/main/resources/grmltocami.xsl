<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a GrML model into a CAMI model. The model is the net, id 1; each node and arc, in document
     order, takes the next id. Each attribute is written leaf by leaf under its outermost name: CT for
     text on one line, one CM a line for text on several. A CAMI string is its length, ':', itself. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xs="http://www.w3.org/2001/XMLSchema" xmlns:c="urn:grmltocami" exclude-result-prefixes="xs c">
  <xsl:output method="text"/>
  <xsl:strip-space elements="*"/>
  <xsl:key name="node" match="*:node" use="@id"/>

  <xsl:function name="c:s" as="xs:string">
    <xsl:param name="v" as="xs:string"/>
    <xsl:sequence select="concat(string-length($v), ':', $v)"/>
  </xsl:function>

  <xsl:function name="c:id" as="xs:integer">
    <xsl:param name="e" as="element()"/>
    <xsl:sequence select="count($e/preceding-sibling::*[local-name() = ('node', 'arc')]) + 2"/>
  </xsl:function>

  <xsl:template match="/*:model">
    <xsl:text>DB()&#10;CN(3:net,1)&#10;</xsl:text>
    <xsl:apply-templates select="*:attribute | *:node | *:arc"/>
    <xsl:text>FB()&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="*:node">
    <xsl:value-of select="concat('CN(', c:s(@nodeType), ',', c:id(.), ')&#10;')"/>
    <xsl:apply-templates select="*:attribute"/>
  </xsl:template>

  <xsl:template match="*:arc">
    <xsl:value-of select="concat('CA(', c:s(@arcType), ',', c:id(.), ',', c:id(key('node', @source)), ',',
        c:id(key('node', @target)), ')&#10;')"/>
    <xsl:apply-templates select="*:attribute"/>
  </xsl:template>

  <xsl:template match="*:attribute">
    <xsl:variable name="name" select="c:s(@name)"/>
    <xsl:variable name="owner" select="if (parent::*:model) then 1 else c:id(..)"/>
    <xsl:for-each select="descendant-or-self::*:attribute[not(*:attribute)][text()]">
      <xsl:variable name="lines" select="tokenize(., '&#10;')"/>
      <xsl:for-each select="$lines">
        <xsl:value-of select="if (count($lines) = 1) then concat('CT(', $name, ',', $owner, ',', c:s(.), ')&#10;')
            else concat('CM(', $name, ',', $owner, ',', position(), ',1,', c:s(.), ')&#10;')"/>
      </xsl:for-each>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
