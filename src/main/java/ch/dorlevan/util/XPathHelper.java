package ch.dorlevan.util;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class which manages XPath objects in a thread-safe way.
 *
 */
public final class XPathHelper {

	private final static XPathFactory factory = XPathFactory.newInstance();
	/**
	 * One XPath per thread per helper instance, since XPath objects must not be shared between
	 * threads.
	 */
	private final ThreadLocal threadXPath = new ThreadLocal();

	/**
	 * Creates and maintains a thread local XPath parser for the current thread.
	 * @return
	 * the XPath object for the running thread.
	 */
	private XPath getXPath() {
		XPath xpath = (XPath)threadXPath.get();
		if(xpath == null) {
			// The factory is static and shared by every helper instance, so creating an XPath from
			// it is serialized on the factory.
			synchronized(factory) {
				xpath = factory.newXPath();
			}
			threadXPath.set(xpath);
		}
		return xpath;
	}

	/**
	 * Evaluates an expression and retrieves a Integer object that represents it.
	 * @param expression
	 * the expression to be evaluated.
	 * @param node
	 * the node which is used as context for the expression.
	 * @return
	 * if the returned value is an empty {@code String} then {@code null} will be returned, otherwise the value parsed as {@code int} will be returned. 
	 * @throws XPathExpressionException
	 */
	public final Integer getInt(final String expression, final Node node) throws XPathExpressionException {
		// An absent node evaluates to an empty string and yields null. Any other non-numeric text,
		// including text with surrounding spaces, throws NumberFormatException.
		final String evaluation = getString(expression, node);
		return (evaluation.length() == 0) ? null : Integer.parseInt(evaluation);
	}
	
	/**
	 * Evaluates an expression and retrieves a Boolean object that represents it. 
	 * @param expression
	 * the expression to be evaluated.
	 * @param node
	 * the node which is used as context for the expression.
	 * @return
	 * if the returned value is an empty {@code String} then {@code null} will be returned, otherwise the value parsed as {@code boolean} will be returned. 
	 * @throws XPathExpressionException
	 */
	public final Boolean evaluateBoolean(final String expression, final Node node) throws XPathExpressionException {
		// Only "true" in any letter case gives true; every other non-empty text gives false.
		final String evaluation = getString(expression, node);
		return (evaluation.length() == 0) ? null : Boolean.parseBoolean(evaluation);
	}
	
	/**
	 * Evaluates an expression.
	 * @param expression
	 * the expression to be evaluated.
	 * @param node
	 * the node which is used as context for the expression.
	 * @return
	 * the string resulting from the expression evaluation.
	 * @throws XPathExpressionException
	 */
	public final String getString(final String expression, final Node node) throws XPathExpressionException {
		final XPath xpath = getXPath();
		// The STRING result follows XPath string(): the text of the first matching node in
		// document order, or empty when nothing matches.
		return (String)xpath.evaluate(expression, node, XPathConstants.STRING);
	}

	/**
	 * Evaluates an expression.
	 * @param expression
	 * the expression to be evaluated.
	 * @param node
	 * the node which is used as context for the expression.
	 * @return
	 * the node list resulting from the expression evaluation.
	 * @throws XPathExpressionException 
	 */
	public final NodeList getNodeList(final String expression, final Node node) throws XPathExpressionException {
		XPath xpath = getXPath();
		// An expression that matches nothing gives an empty list rather than null.
		return (NodeList)xpath.evaluate(expression, node, XPathConstants.NODESET);
	}

	/**
	 * Evaluates an expression.
	 * @param expression
	 * the expression to be evaluated.
	 * @param node
	 * the node which is used as context for the expression.
	 * @return
	 * the node resulting from the expression evaluation.
	 * @throws XPathExpressionException
	 */
	public final Node evaluateNode(final String expression, final Node node) throws XPathExpressionException {
		XPath xpath = getXPath();
		return (Node)xpath.evaluate(expression, node, XPathConstants.NODE);
	}
	
}
