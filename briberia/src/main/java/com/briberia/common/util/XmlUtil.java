package com.briberia.common.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers around DOM parsing, XPath lookups, entity escaping and serialization.
 */
public class XmlUtil {
				/** indent size for xml output */
				public static final int INDENT_SIZE = Integer.getInteger("miranda.xml.indentSize",3);
				/** Whether or not to suppress the XML declaration in output. */
				public static final String OMIT_DECLARATION = System.getProperty("miranda.xml.omitXmlDeclaration","no");
	
	/**
	 * These Matchers are shared mutable state, reset on every use. That is why the encode and
	 * decode methods that use them synchronize on the class.
	 */
	static Pattern ampPatt = Pattern.compile("&amp;") ;
	static Matcher ampMatch = ampPatt.matcher("") ;
	static Pattern ltPatt = Pattern.compile("&lt;") ;
	static Matcher ltMatch = ltPatt.matcher("") ;
	static Pattern gtPatt = Pattern.compile("&gt;") ;
	static Matcher gtMatch = gtPatt.matcher("") ;
	static Pattern quotPatt = Pattern.compile("&quot;") ;
	static Matcher quotMatch = quotPatt.matcher("") ;
	static Pattern aposPatt = Pattern.compile("&apos;") ;
	static Matcher aposMatch = aposPatt.matcher("") ;
	
	static Pattern ampSPatt = Pattern.compile("&") ;
	static Matcher ampSMatch = ampSPatt.matcher("") ;
	static Pattern ltSPatt = Pattern.compile("<") ;
	static Matcher ltSMatch = ltSPatt.matcher("") ;
	static Pattern gtSPatt = Pattern.compile(">") ;
	static Matcher gtSMatch = gtSPatt.matcher("") ;
	static Pattern quotSPatt = Pattern.compile("\"") ;
	static Matcher quotSMatch = quotSPatt.matcher("") ;
	static Pattern aposSPatt = Pattern.compile("'") ;
	static Matcher aposSMatch = aposSPatt.matcher("") ;



	/** Escape metachars in the data for output to a req/reply XML packet.
	 *  Metachars are the 5 chars in predef entities: <, >, &, ', ", i.e.,
	 * ","&","","<",">". They will be replaced with the
	 * char-entity equivalents: &lt;, &gt;, &amp;, &apos;, and &quot;
	 *
	 * @param in a string of possible meta-characters
	 *
	 * @return a (possible) new string with escaped metachars
	 */
	public final static String encodeXMLAttribute(String in) {
		// A null input returns null.
		return encodeXMLAttribute( in, null ) ;
	}
	/**
	 * Encodes special chars with entity equivalents
	 *
	 * @param in a string with possible special chars
	 * @param nullReplacement the replacement value for a nullIn
	 *
	 * @return the encoded attribute value, or nullReplacement if in is null
	 */
	public final static synchronized String encodeXMLAttribute( String in, String nullReplacement ) {
		// Escaping & first keeps later entities from being escaped again: "<" becomes "&lt;", not
		// "&amp;lt;". Text that is already encoded is encoded again, so "&amp;" becomes
		// "&amp;amp;".
		if ( in == null ) return nullReplacement ;
		in = ampSMatch.reset( in ).replaceAll( "&amp;" ) ; // !!must do ampersand first!!
		in = ltSMatch.reset( in ).replaceAll( "&lt;" ) ;
		in = gtSMatch.reset( in ).replaceAll( "&gt;" ) ;
		in = quotSMatch.reset( in ).replaceAll( "&quot;" ) ;
		in = aposSMatch.reset( in ).replaceAll( "&apos;" ) ;
		return in ;
	}


	/** Restore metachars in the data from an XML attribute. Metachars are the
	 * 5 chars in predef entities: <, >, &, ', ", i.e., ","&","","<",">".
	 * This method is obviously the opposite of the "Escape" method and can be
	 * used to restore character data chars to those characters suitable
	 * for displaying in a java text component or for sending to a backend.
	 *
	 * Note that not much checking is done for valid entities.  The method is
	 * simple minded enough to assume that only the predefined entities can
	 * be represented, all others are presumed to be plain-text.
	 *
	 * @param in a possible XML string with encoded metachars
	 *
	 * @return a new string with chars restored
	 */
	public final static String decodeXMLAttribute(String in) {
		return decodeXMLAttribute( in, null ) ;
	}
	/**
	 * Decodes special chars from XML entities into char equivalents
	 *
	 * @param in a string with possible special chars
	 * @param nullReplacement the replacement value for a null value
	 *
	 * @return the decoded attribute value, or nullReplacement if in is null
	 */
	public final static synchronized String decodeXMLAttribute( String in, String nullReplacement ) {
		// Decoding & last keeps "&amp;lt;" as the literal "&lt;" instead of turning it into "<".
		// Numeric character references are left untouched.
		if ( in == null ) return nullReplacement ;
		in = ltMatch.reset( in ).replaceAll("<") ;
		in = gtMatch.reset( in ).replaceAll( ">" ) ;
		in = quotMatch.reset( in ).replaceAll( "\"" ) ;
		in = aposMatch.reset( in ).replaceAll( "'" ) ;
		in = ampMatch.reset( in ).replaceAll("&") ; // !!must do ampersand last!!
		return in ;
	}
	/**
	 * Evaluates the expression on the current node
	 * @param xpathExpression
	 * @return
	 * @throws XPathExpressionException
	 */
	public static Node evalXPath(Node node, String xpathExpression) throws XPathExpressionException {
		// A new XPath on each call, since XPath objects are not meant to be shared across threads.
		XPath xpath = XPathFactory.newInstance().newXPath();
		// First match in document order, or null when nothing matches.
		Node result = (Node)xpath.evaluate( xpathExpression, node, XPathConstants.NODE );
		return result;
	}


	/**
	 * Evaluates the expression on the current node and returns the result
	 * as a string.  Used for XPath expressions returning node content
	 * @param xpathExpression
	 * @return
	 * @throws XPathExpressionException
	 */
	public static String xpathString(Node node, String xpathExpression) throws XPathExpressionException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		// The string value of the result. An expression that matches nothing yields "".
		String result = xpath.evaluate( xpathExpression, node );
		return result;
	}
	/**
	 * Tries to read an int value from the location described by <i>xpath</i> in the
	 * xml document.
	 * @param node the node the xpath expression is evaluated on
	 * @param xpath the xpath expression designating the node containing the int value
	 * @return the int value at that node's text (note: throws if no int value can be parsed
	 * @see xpathInt( node, xpath, default ) with a safe default value
	 */
	public static int xpathInt( Node node, String xpath ) throws XPathExpressionException {
		// No match gives "", which throws NumberFormatException. Surrounding whitespace also
		// fails, because parseInt does not trim.
		return Integer.parseInt( xpathString( node, xpath ));

	}

	/**
	 * Tries to read an int value from the location described by <i>xpath</i> in the
	 * document.  Returns the default value if not possible to work properly.
	 *
	 * @param node the node the xpath expression is evaluated on
	 * @param xpath the xpath expression designating the node containing the int value
	 * @param defaultValue value returned if xpath not found, parse fails, etc.
	 * @return default value if value not found
	 *
	 * @see xpathInt( node, xpath ) if you want xpath errors reported as exceptions
	 */
	public static int xpathInt( Node node, String xpath, int defaultValue ) {
		try {
			// Every failure, including a bad expression, becomes defaultValue.
			return Integer.parseInt( xpathString( node, xpath ));
		} catch ( Exception xcpt ) {
			return defaultValue;
		}
	}

	public static long xpathLong( Node node, String xpath ) throws XPathExpressionException {
		return Long.parseLong( xpathString( node, xpath ));

	}
	public static long xpathLong( Node node, String xpath, long defaultValue ) {
		try {
			return Long.parseLong( xpathString( node, xpath ));
		} catch ( Exception xcpt ) {
			return defaultValue;
		}
	}
	public static Integer xpathInteger( Node node, String xpath ) throws NumberFormatException, XPathExpressionException {
		// Same parsing rules as xpathInt; it throws on "" or surrounding whitespace.
		return new Integer( xpathString( node, xpath ));

	}
	/**
	 * Returns the value of the given XML element.
	 * Tries to find the first Text node in the elem's NodeList
	 *
	 * @param elem an XML Element object
	 *
	 * @return the element's value, an empty string if not found
	 */
	public final static String getElementValue( Node elem ) {
		// Only the first TEXT_NODE child counts. CDATA sections have a different node type and are
		// skipped.
		if ( elem != null && elem.hasChildNodes() ) {
			for (Node firstChild = elem.getFirstChild() ; firstChild != null; firstChild = firstChild.getNextSibling() ) {
				if ( firstChild.getNodeType() == Node.TEXT_NODE ) return firstChild.getNodeValue() ;
			}

		}
		return "" ;
	}
	
	/**
	 * A negative indent makes the StringBuilder constructor throw.
	 */
	private static String getIndentSpaces( int indent ) {
		StringBuilder buffer = new StringBuilder( indent ) ;
		for ( int i = 0 ; i < indent ; i++ ) buffer.append( ' ' ) ;
		return buffer.toString() ;
	}

	

	/**
	 * Prints the contents a node to the given output.
	 * Utility used for debugging.
	 *
	 * @param node a node from a DOM document
	 * @param indent indentation in characters
	 */
	public static void printDocumentToOutput( Node node, int indent, OutputStream out ) {
		PrintStream prn = new PrintStream( out ) ;
		String nodeName = node.getNodeName() ;
		String nodeValue = getElementValue( node ) ;
		NamedNodeMap attributes = node.getAttributes() ;
		// Only element children are recursed into, two spaces deeper. Attributes print two spaces
		// deeper than their node.
		prn.println( getIndentSpaces( indent ) + "NodeName: " + nodeName + ", NodeValue: " + nodeValue ) ;
		for ( int i = 0 ; attributes != null && i < attributes.getLength() ; i++ ) {
			Node attribute = attributes.item( i ) ;
			prn.println( getIndentSpaces( indent + 2 ) + "AttributeName: " + attribute.getNodeName() + ", attributeValue: " + attribute.getNodeValue() ) ;
		}
		NodeList children = node.getChildNodes() ;
		for ( int i = 0 ; i < children.getLength() ; i++ ) {
			Node child = children.item( i ) ;
			if ( child.getNodeType() == Node.ELEMENT_NODE ) {
				printDocumentToOutput( child, indent + 2, out ) ;

			}
		}
	}
	/**
	 * Saves the xml document to a file
	 *
	 * @param outFile the target file
	 * @param doc the xml document
	 *
	 * @throws FileNotFoundException
	 * @throws TransformerException
	 */
	public static void saveXMLDocument( File outFile, Document doc ) 
		throws FileNotFoundException, TransformerException
	{
		// The stream is closed even if the transform fails. An IOException on close is rethrown as
		// TransformerException and, thrown from finally, replaces any earlier exception.
		OutputStream stream = new BufferedOutputStream( new FileOutputStream( outFile ));
		try {
			saveXMLDocument( stream, doc );
		} finally {
			try {
				stream.close() ;
			} catch ( IOException x ) {
				throw new TransformerException( x ) ;
			}
		}
	}
	/**
	 * Saves the document to the open output stream
	 *
	 * @param stream the open output stream
	 * @param doc the xml document
	 *
	 * @throws FileNotFoundException
	 * @throws TransformerException
	 */
	public static void saveXMLDocument( OutputStream stream, Document doc ) throws FileNotFoundException, TransformerException {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		// A plain identity copy with no indentation settings. The caller's stream is left open.
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult( stream );
		transformer.transform(source, result);

	}
	/**
	 * Parse the contents of the XML document stored in a file into a DOM Document.
	 *
	 * @return the newly parsed document
	 *
	 * @throws ParserConfigurationException if the parser is not properly configured
	 * @throws SAXException if the XML document is not properly formatted
	 * @throws IOException if the XML text cannot be read from the input source
	 */
	public static Document parseFile( File sourceFile )
		throws ParserConfigurationException, SAXException, IOException
	{
		// Namespace-aware, with external entities and DTD loading turned off.
		DocumentBuilder builder = getDefaultDocumentBuilder() ;
		Document doc = builder.parse( sourceFile ) ;
		return doc ;

	}
	/**
	 * Parse the given string into a DOM document.
	 *
	 * @return the newly parsed document
	 *
	 * @throws ParserConfigurationException if the parser is not properly configured
	 * @throws SAXException if the XML document is not properly formatted
	 * @throws IOException if the XML text cannot be read from the input source
	 */
	public static Document parseText( String content )
		throws ParserConfigurationException, SAXException, IOException
	{
		InputSource input = new InputSource(new StringReader( content )) ;
		DocumentBuilder builder = getDefaultDocumentBuilder() ;
		Document doc = builder.parse( input ) ;
		return doc ;
	}
	/**
	 * Returns a new document builder configured the way we like it.
	 *
	 * @return the default document builder
	 *
	 * @throws FactoryConfigurationError if JAXP will not work on this system
	 * @throws ParserConfigurationException if the factory produces an improperly configured builder
	 */
	private static DocumentBuilder getDefaultDocumentBuilder()
		throws FactoryConfigurationError, ParserConfigurationException
	{
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance() ;
		docBuilderFactory.setIgnoringElementContentWhitespace( true ) ;
		// With namespaces on, getElementsByTagName matches the qualified name as written, prefix
		// included.
		docBuilderFactory.setNamespaceAware( true ) ;
		disableExternalEntities( docBuilderFactory ) ;
		return docBuilderFactory.newDocumentBuilder() ;
	}
	/**
	 * Keeps the parser from loading external entities and DTDs.
	 *
	 * @param factory the factory to configure
	 *
	 * @throws ParserConfigurationException if the parser does not support the features
	 */
	private static void disableExternalEntities( DocumentBuilderFactory factory )
		throws ParserConfigurationException
	{
		// setFeature throws for a feature the parser does not support. Builder creation then fails
		// rather than parsing with these left on.
		factory.setFeature( "http://xml.org/sax/features/external-general-entities", false ) ;
		factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false ) ;
		factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false ) ;
	}
	/**
	 * Returns a set of properties corresponding to a kv pair.
	 *
	 * @param node an xml node object
	 *
	 * @return a set of properties from a node
	 */
	public static Properties getAttributes( Node node ) {
		// A node that is not an Element has no attribute map, so atts is null and getLength
		// throws.
		Properties result = new Properties() ;
		NamedNodeMap atts = node.getAttributes() ;
		int count = atts.getLength() ;
		for ( int i = 0 ; i < count ; i++ ) {
			Node attribute = atts.item( i ) ;
			String name = attribute.getNodeName() ;
			String value = attribute.getNodeValue() ;
			result.setProperty( name, value ) ;
		}
		return result ;
	}
	/**
	 * Returns the value of a named attribute in the given node's set.
	 *
	 * @param node an xml node object
	 * @param name which attribute
	 *
	 * @return the value of the named attribute
	 */
	public static String getAttributeValue( Node node, String name ) {
		// Null both for a missing attribute and for a node with no attribute map.
		String value = null ;
		NamedNodeMap atts = node.getAttributes() ;
		if ( atts != null ) {
			Node a = atts.getNamedItem( name ) ;
			if ( a != null ) value = a.getNodeValue() ;
		}
		return value ;
	}

	/**
	 * get an attribute as an int value
	 * @param nodeAttributes
	 * @param name
	 * @return
	 */
	public static int getAttributeInt( NamedNodeMap nodeAttributes, String name ) {
		// A missing map, a missing attribute and an unparsable value all yield 0, the same as a
		// real 0.
		if ( nodeAttributes != null ) {
			Node node = nodeAttributes.getNamedItem( name ) ;
			if ( node != null ) {
				try {
					return Integer.parseInt( node.getNodeValue() ) ;
				} catch ( NumberFormatException xcpt ) {
					return 0 ;
				}
			}
		}
		return 0 ;
	}

	/**
	 * Takes xml text and builds a DOM document object.  Note that
	 * the xml version is only valid if it is presented as a well-formed
	 * xml section.  This does not conform to the XML standard but is
	 * a convenience.  Do not use this approach if namepsacing and proper
	 * xml formatting is important.
	 *
	 * @param content possible xml text
	 * @return a DOM Node object
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static Node getContentAsDOM(String content) throws ParserConfigurationException, SAXException, IOException {
		Node node = null;
		if (content != null) {
			// Not namespace-aware, unlike getDefaultDocumentBuilder, but with the same
			// external-entity settings.
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities( documentBuilderFactory ) ;
			DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
			// The bytes are always UTF-8. Content that declares another encoding will have its
			// non-ASCII characters misread.
			InputStream is = new ByteArrayInputStream(content.getBytes("UTF-8"));
			node = builder.parse( is, "") ;
		}
		return node;
	}
	/**
	 * Create a new DOM Document object.
	 *
	 * @return a Document object
	 * @throws ParserConfigurationException if parser is not available or not properly configured
	 */
	public static Document createDomDocument() throws ParserConfigurationException {
		// Default factory settings. Nothing is parsed here, so entity settings play no part.
		DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = fac.newDocumentBuilder() ;
		return builder.newDocument() ;
	}
	/**
	 * Run the transformer to get pretty prints of the DOM document.
	 *
	 * @param doc a DOM Document object, i.e., an xml document
	 *
	 * @return pretty print text
	 * @throws TransformerException
	 */
	public static String documentAsText( Document doc ) throws TransformerException {
		return toXmlText( doc );
	}

	/**
	 * Run the transformer to get pretty prints of the DOM document,
	 * using XmlUtil.INDENT_SIZE for the size of the indent.
	 * @param doc
	 * @return
	 * @throws TransformerException
	 */
	public static String toXmlText( Document doc ) throws TransformerException {
		return toXmlText( doc, INDENT_SIZE ) ;
	}
	/**
	 * Run the transformer to get pretty prints of the DOM document.
	 *
	 * @param doc a DOM Document object, i.e., an xml document
	 * @param indent indent size in spaces
	 *
	 * @return pretty print text
	 * @throws TransformerException

	 */
	public static String toXmlText( Document doc, int indent ) throws TransformerException {
		return toXmlText( doc, indent, OMIT_DECLARATION ) ;
	}
	/**
	 * Run the transformer to get pretty prints of the DOM document.
	 *
	 * @param doc a DOM Document object, i.e., an xml doc
	 * @param indent indent size in spaces
	 * @param omitProlog "yes" to leave out the XML declaration, "no" to write it
	 *
	 * @return pretty print text
	 * @throws TransformerException
	 */
	public static String toXmlText( Document doc, int indent, String omitProlog ) throws TransformerException {
		StringWriter writer = new StringWriter();
		TransformerFactory fac = TransformerFactory.newInstance();
		// setAttribute throws IllegalArgumentException for an attribute the factory does not
		// recognize, so this depends on the TransformerFactory in use.
		fac.setAttribute("indent-number",indent);
		Transformer trans = fac.newTransformer();
		trans.setOutputProperty(OutputKeys.METHOD, "xml");
		// An indent of zero or less turns indentation off entirely.
		trans.setOutputProperty(OutputKeys.INDENT, indent>0 ? "yes" : "no");
		// Must be "yes" or "no". The default comes from the miranda.xml.omitXmlDeclaration
		// property.
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitProlog);
		trans.transform(new DOMSource(doc), new StreamResult(writer));
		return writer.toString() ;
	}
	
	/**
	 * utility to get a sub element of a parent node.  Returns the first
	 * element found with the given tag, null if there is none.
	 *
	 * @param parentNode the parent element that may contain a child
	 * @param tagName the child name possibly contained in the parent
	 *
	 * @return the child element, if found
	 *
	 * @throws SAXException declared only; the element is not required here
	 */
	public static Element getElement( Element parentNode, String tagName )
		throws SAXException
	{
		return getElement( parentNode, tagName, false );
	}
	/**
	 * utility to get a sub-element of a parent node.  Returns the first
	 * element found with the given tag.
	 *
	 * @param parentNode the parent element that may contain a child
	 * @param tagName the child name possibly contained in the parent
	 * @param required whether the named element is required
	 *
	 * @return the child element, if found
	 *
	 * @throws SAXException if the mandatory element is missing and required flag is true
	 */
	public static Element getElement( Element parentNode, String tagName, boolean required )
		throws SAXException
	{
		// Searches all descendants in document order, not only direct children, so the first match
		// may be a grandchild.
		NodeList elems = parentNode.getElementsByTagName(tagName);

		if (elems == null || elems.getLength() < 1) {
			if (required == false)
				return null;
			else
				throw new SAXException("mandatory element missing: " + tagName);
		}
		// getElementsByTagName returns only Element nodes, so the cast holds.
		Element node = (Element) elems.item(0);
		return node;
	}
	/**
	 * 
	 * Retrieves all the elements matching the tag.  (Note, the DOM method prohibits
	 * access using a fully qualified name ("ns:tag") unless namespaces are handled.
	 * If namespaces are ignored, then simply use the name of the tag as the tag parameter.
	 *
	 * @param parentNode the parent element of the list
	 * @param tag the tag (or tag:namespace) name of interest
	 *
	 * @return a list of Element objects matching the tag; zero length list if none.
	 */
	public static List<Element> getElementList( Element parentNode, String tag ) {
		List<Element> eList = new ArrayList<Element>();
		// The NodeList is live. Copying it into an ArrayList gives a snapshot that later DOM
		// changes do not alter.
		NodeList nodeList = parentNode.getElementsByTagName( tag );
		if ( nodeList == null )
			return eList;
		int count = nodeList.getLength();
		for ( int i = 0; i < count; i++) {
			Element e = (Element)nodeList.item( i );
			eList.add( e );
		}
		return eList;

	}
	/**
	 * Uses this slightly "safer" method of getting an attribute so
	 * that there is no exception thrown if specified == false (this
	 * is usually a parse error case when an invalid xml document is
	 * deliberately used)
	 *
	 * @param e DOM Element
	 * @param name tag name of the attribute
	 * @return the attribute value
	 */
	public static String getAttributeValue( Element e, String name ) {
		Attr a = e.getAttributeNode( name );
		// A value that exists only as a DTD default is not "specified", so it returns null, as a
		// missing attribute does.
		if ( a != null && a.getSpecified() ) return a.getValue() ;
		return null ;
	}

}
