package fr.syrodor.move.grml.helpers;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XsltCompiler;
import net.sf.saxon.s9api.XsltExecutable;
import net.sf.saxon.s9api.XsltTransformer;

public final class ExportTo {

  private static XsltExecutable GRML_TO_CAMI = null;

  static {
    Processor proc = new Processor(false);
    XsltCompiler comp = proc.newXsltCompiler();
    try {
      GRML_TO_CAMI = comp
          .compile(new StreamSource(ExportTo.class.getResourceAsStream("/grmltocami.xsl")));
    } catch (SaxonApiException e) {
      // A stylesheet that fails to compile stops class initialization, so every later use of this
      // class fails too, not just this call.
      throw new AssertionError(e);
    }
  }

  private ExportTo() {
    // no instances of utility class
  }


  /**
   * Performs the transformation of GRML into a CAMI model.
   *
   * @param grmlModel the GRML model to transform
   * @return the CAMI model
   * @throws SaxonApiException in the case of grml model or XSLT transformation errors
   * @throws IOException in case of writing errors
   */
  public static String exportToCAMI(String grmlModel) throws SaxonApiException, IOException {
    // A null model throws a NullPointerException here.
    StringReader input = new StringReader(grmlModel);
    StringWriter output = new StringWriter();
    exportToCAMI(input, output);
    input.close();
    return output.toString();
  }

  /**
   * Performs the transformation of GRML into a CAMI model.
   *
   * @param grmlModel the GRML model to transform
   * @param camiModel writer for the CAMI model
   * @throws SaxonApiException in the case of grml model or XSLT transformation errors
   */
  public static void exportToCAMI(Reader grmlModel, Writer camiModel) throws SaxonApiException {
    // Each call loads its own transformer; only the compiled stylesheet is shared between calls.
    XsltTransformer transformer = GRML_TO_CAMI.load();
    // parse the model without resolving external entities or DTDs
    XMLReader xmlReader;
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // This feature name is parser-specific; a parser that does not recognize it throws a
      // SAXException, which reaches the caller as a SaxonApiException.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      xmlReader = factory.newSAXParser().getXMLReader();
    } catch (ParserConfigurationException | SAXException e) {
      // Wrapping keeps SaxonApiException the only checked exception callers must handle.
      throw new SaxonApiException(e);
    }
    // Neither the reader nor the writer is closed here; the caller owns both.
    transformer.setSource(new SAXSource(xmlReader, new InputSource(grmlModel)));
    Serializer out = new Serializer();
    out.setOutputWriter(camiModel);
    transformer.setDestination(out);
    transformer.transform();
  }

}
