/*
 * Converts ingredient lists between stored text, a RecipeItem and the editor's paragraphs.
 * parseIngredients treats any string not starting with "<ingredients" as plain lines for
 * parseIngredientLines. Otherwise it reads a DOM in which top-level group elements become
 * IngredientGroups, filled by parseGroupIngredients, and top-level ingLine elements become
 * ungrouped Ingredients. serializeIngredients writes that same shape from the editor, so its
 * output parses back through the XML branch.
 */
package com.teltevio.androidapp.rcpeditor;

import org.apache.commons.lang3.StringUtils;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.items.Ingredient;
import com.teltevio.androidapp.items.IngredientGroup;
import com.teltevio.androidapp.items.RecipeItem;
import com.teltevio.androidapp.rcpeditor.texteditor.Paragraph;
import com.teltevio.androidapp.rcpeditor.texteditor.RecipeTextEditor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class IngredientsXmlCodec {

	
	public static RecipeItem parseIngredients(String strxml) throws Exception {
		RecipeItem ingList = new RecipeItem();	
		// The test ignores case but allows nothing before the root tag, so leading whitespace or
		// an XML declaration sends the whole string down the plain-text path.
		if (!StringUtils.startsWithIgnoreCase(strxml, "<ingredients")) {
			// plain text: one ingredient per line
			ingList = parseIngredientLines(strxml);
		}
		else {
			DocumentBuilderFactory factory =
					DocumentBuilderFactory.newInstance();
			DocumentBuilder        builder = factory.newDocumentBuilder();
			// external entities are resolved to empty content
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document               xml     = builder.parse(new InputSource(new StringReader(strxml)));
			Element de = xml.getDocumentElement(); // ingredients element

			// Only direct children of the root are visited, in document order; whitespace text
			// nodes and comments match neither branch and are skipped.
			for (Node domNode = de.getFirstChild(); domNode != null; domNode = domNode.getNextSibling()) {
				String tagName = domNode.getNodeName();
				if (tagName.equals("group")) {
					IngredientGroup ingGroup = new IngredientGroup(((Element) domNode).getAttribute("title")); 
					ingList.add(ingGroup);
					parseGroupIngredients(domNode, ingGroup);
				}
				else if (tagName.equals("ingLine")) {
					// a ingredient with no group, attach to root element
					String text = domNode.getTextContent();
					// getTextContent joins all descendant text, so any markup nested inside an
					// ingLine is flattened into one string.
					ingList.add(new Ingredient(text));
				}
			}
		}
		return ingList;
	}
	
	/**
	 * Only direct ingLine children count; a group nested inside a group, or any other element, is
	 * ignored.
	 */
	private static void parseGroupIngredients(Node groupElem, IngredientGroup ingGroup) {
		for (Node domNode = groupElem.getFirstChild(); domNode != null; domNode = domNode.getNextSibling()) {
			if (domNode.getNodeName().equals("ingLine")) {
				String text = domNode.getTextContent();
				ingGroup.addIngredient(new Ingredient(text));
			}
		}	
	}
	
	/**
	 * readLine splits on \n, \r or \r\n and drops the terminator, so "salt\n\npepper\n" yields
	 * three Ingredients, the middle one empty; an empty string yields an empty RecipeItem.
	 */
	public static RecipeItem parseIngredientLines(String text) throws Exception {	
		RecipeItem ingList = new RecipeItem();	
		BufferedReader reader = new BufferedReader(new StringReader(text));
		String line;
		while ((line = reader.readLine()) != null) {
			ingList.add(new Ingredient(line));
		}
		return ingList;
	}

	
	/**
	 * Returns null when building or writing the document throws; the exception is only logged.
	 */
	public static String serializeIngredients(RecipeTextEditor textEditor){
		String xml = null;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();
			Element el = document.createElement("ingredients");
			document.appendChild(el);

			// add ingredients to document
			Element insLine = null, currentGroup = null; 
			Paragraph iterParag = textEditor.getFirstParagraph();
			while (iterParag != null) {
				// Blank paragraphs add nothing; the iterator must advance before continue or the
				// loop would never end.
				if (iterParag.isBlank()) {
					iterParag = iterParag.getNext();
					continue;
				}
				String paragText = iterParag.getEscapedText();
				// Example: header "Sauce", grouped "salt", ungrouped "bread", grouped "pepper"
				// gives group Sauce holding salt, then bread and pepper at the root, because bread
				// cleared currentGroup.
				if ( iterParag.isGroupHeader()) {
					currentGroup = document.createElement("group");
					currentGroup.setAttribute("title", paragText.trim());
					el.appendChild(currentGroup);
				}
				else {
					insLine =  document.createElement("ingLine");
					// A grouped paragraph with no preceding header goes to the root.
					if (iterParag.isInGroup() && currentGroup != null) {
						currentGroup.appendChild(insLine);
					}
					else {
						currentGroup = null;
						el.appendChild(insLine);						
					}
					insLine.appendChild(document.createTextNode(paragText.trim()));
				}
				iterParag = iterParag.getNext();
			}
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			Properties outFormat = new Properties();
			outFormat.setProperty( OutputKeys.INDENT, "yes" );
			outFormat.setProperty( OutputKeys.METHOD, "xml" );
			// Without the declaration the output begins with "<ingredients", the prefix
			// parseIngredients checks for to take the XML path.
			outFormat.setProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
			outFormat.setProperty( OutputKeys.ENCODING, "UTF-8" );
			transformer.setOutputProperties( outFormat );

			DOMSource domSource = new DOMSource(document.getDocumentElement());
			OutputStream output =  new ByteArrayOutputStream();
			StreamResult result = new StreamResult(output);
			transformer.transform(domSource, result);
			xml = output.toString();
		}
		catch (Exception e) {
			AppLog.logThrowable(e);
		}
		return xml;
	}
}
