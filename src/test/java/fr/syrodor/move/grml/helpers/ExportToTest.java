/*
 * Tests ExportTo.exportToCAMI, which turns a GRML model string into CAMI command text framed by
 * DB() and FB(). One test checks a full place/transition model, one checks that a parse failure
 * surfaces as SaxonApiException, and one checks that a DTD and an external entity are left
 * unresolved.
 */
package fr.syrodor.move.grml.helpers;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import net.sf.saxon.s9api.SaxonApiException;

public class ExportToTest {

  @Test
  public void exportsNodesArcsAndAttributes() throws Exception {
    String grml = "<model xmlns='http://cosyverif.org/ns/model'>\n"
        + "  <attribute name='declaration'>class C is 1..3;\nvar x in C;</attribute>\n"
        + "  <node id='10' nodeType='place'>\n    <attribute name='name'>P1</attribute>\n"
        + "    <attribute name='marking'>\n      <attribute name='expr'>\n"
        + "        <attribute name='numValue'>3</attribute>\n      </attribute>\n    </attribute>\n"
        + "  </node>\n  <node id='11' nodeType='transition'><attribute name='name'>T1</attribute></node>\n"
        + "  <node id='12' nodeType='place'><attribute name='name'>P2</attribute>"
        + "<attribute name='marking'></attribute></node>\n"
        + "  <arc id='13' arcType='arc' source='10' target='11'><attribute name='valuation'>2</attribute></arc>\n"
        + "  <arc id='14' arcType='arc' source='11' target='12'/>\n</model>";
    // Each string is written as length:text, and ids are renumbered in document order: net 1, P1
    // 2, T1 3, P2 4, arcs 5 and 6. So arc 13 (10→11) becomes CA(3:arc,5,2,3). The two-line
    // declaration yields one CM per line, while the empty marking and the arc without a valuation
    // emit no CT.
    assertEquals("DB()\nCN(3:net,1)\nCM(11:declaration,1,1,1,16:class C is 1..3;)\n"
        + "CM(11:declaration,1,2,1,11:var x in C;)\nCN(5:place,2)\nCT(4:name,2,2:P1)\n"
        + "CT(7:marking,2,1:3)\nCN(10:transition,3)\nCT(4:name,3,2:T1)\nCN(5:place,4)\n"
        + "CT(4:name,4,2:P2)\nCA(3:arc,5,2,3)\nCT(9:valuation,5,1:2)\nCA(3:arc,6,3,4)\nFB()\n",
        ExportTo.exportToCAMI(grml));
  }

  @Test(expected = SaxonApiException.class)
  public void malformedModelThrows() throws Exception {
    // The unclosed node element makes the XML ill-formed.
    ExportTo.exportToCAMI("<model><node id='1'></model>");
  }

  @Test
  public void externalEntityAndDtdAreNotRead() throws Exception {
    // The file holds known text, so any read of it through the entity would show up in the output.
    File secret = File.createTempFile("entity", ".txt");
    secret.deleteOnExit();
    Files.write(secret.toPath(), "secret".getBytes("UTF-8"));
    String grml = "<!DOCTYPE model SYSTEM 'missing.dtd' [<!ENTITY e SYSTEM '" + secret.toURI() + "'>]>"
        + "<model><attribute name='note'>&e;</attribute></model>";
    // Only the header appears, and the missing DTD raises no error.
    assertEquals("DB()\nCN(3:net,1)\nFB()\n", ExportTo.exportToCAMI(grml));
  }
}
