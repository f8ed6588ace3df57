/*
 * Converts instruction lists between stored text, an IngredientItem of Ingredient and
 * IngredientGroup entries, and the editor's paragraphs. parseInstructions sends any string not
 * starting with "<instructions" to parseInstructionLines, which makes one entry per line.
 * Otherwise it parses a DOM: top-level group elements become IngredientGroups, filled by
 * parseGroupInstructions, and top-level insLine elements become ungrouped entries.
 * serializeInstructions builds the same instructions/group/insLine shape from the editor's
 * paragraph chain, so its output reads back through the XML branch.
 */
package com.teltevio.androidapp.rcpeditor;

import org.apache.commons.lang3.StringUtils;

import com.teltevio.androidapp.AppLog;
import com.teltevio.androidapp.items.Ingredient;
import com.teltevio.androidapp.items.IngredientGroup;
import com.teltevio.androidapp.items.IngredientItem;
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

public class InstructionsXmlCodec {

	public static IngredientItem parseInstructions(String strxml) throws Exception {
		// Replaced wholesale in the plain-text branch; only the XML branch fills this instance.
		IngredientItem ingList = new IngredientItem();	
		if (!StringUtils.startsWithIgnoreCase(strxml, "<instructions")) {
			// plain text: one instruction per line
			ingList = parseInstructionLines(strxml);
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
			// Malformed XML makes parse throw, and the exception reaches the caller, unlike
			// serializeInstructions, which logs its errors and returns null.
			Document               xml     = builder.parse(new InputSource(new StringReader(strxml)));
			Element de = xml.getDocumentElement(); // instructions element

			for (Node domNode = de.getFirstChild(); domNode != null; domNode = domNode.getNextSibling()) {
				String tagName = domNode.getNodeName();
				if (tagName.equals("group")) {
					// A group with no title attribute gets an empty title, since DOM getAttribute
					// returns an empty string for a missing attribute.
					IngredientGroup ingGroup = new IngredientGroup(((Element) domNode).getAttribute("title")); 
					ingList.add(ingGroup);
					parseGroupInstructions(domNode, ingGroup);
				}
				else if (tagName.equals("insLine")){
					// an instruction with no group, attach to root element
					String text = domNode.getTextContent();
					// getTextContent flattens any markup nested inside the insLine into one
					// string.
					ingList.add(new Ingredient(text));
				}
				// other nodes are ignored
			}
		}
		return ingList;
	}
	
	/**
	 * Reads only the direct insLine children of the group, in document order.
	 */
	private static void parseGroupInstructions(Node groupElem, IngredientGroup ingGroup) {
		for (Node domNode = groupElem.getFirstChild(); domNode != null; domNode = domNode.getNextSibling()) {
			if (domNode.getNodeName().equals("insLine")) {
				String text = domNode.getTextContent();
				ingGroup.addIngredient(new Ingredient(text));
			}
		}	
	}
	

	/**
	 * Each line from readLine, with its terminator removed, becomes one entry, blank lines
	 * included: "mix\r\nbake" gives two entries, "" gives none.
	 */
	public static IngredientItem parseInstructionLines(String text) throws Exception {	
		IngredientItem insList = new IngredientItem();	
		BufferedReader reader = new BufferedReader(new StringReader(text));
		String line;
		while ((line = reader.readLine()) != null) {
			insList.add(new Ingredient(line));
		}
		return insList;
	}
	
	public static String serializeInstructions(RecipeTextEditor textEditor){
		String xml = null;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();
			Element el = document.createElement("instructions");
			document.appendChild(el);

			// add instructions to document
			Element insLine = null, currentGroup = null; 
			// Paragraphs are followed through getNext until null, so the order in the XML matches
			// the order in the editor.
			Paragraph iterParag = textEditor.getFirstParagraph();
			while (iterParag != null) {
				if (iterParag.isBlank()) {
					iterParag = iterParag.getNext();
					continue;
				}
				String paragText = iterParag.getEscapedText();
				// For header "Prep" followed by grouped "chop" and grouped "rinse", the result is
				// one group Prep holding two insLines; an ungrouped paragraph in between would
				// reset currentGroup and push "rinse" to the root.
				if ( iterParag.isGroupHeader()) {
					currentGroup = document.createElement("group");
					currentGroup.setAttribute("title", paragText.trim());
					el.appendChild(currentGroup);
				}
				else {
					insLine =  document.createElement("insLine");
					// A grouped paragraph with no preceding header goes to the root.
					if (iterParag.isInGroup() && currentGroup != null) {
						currentGroup.appendChild(insLine);
					}
					else {
						currentGroup = null;
						el.appendChild(insLine);						
					}
					// Text is trimmed here and titles are trimmed before setAttribute, so
					// surrounding spaces never reach the stored XML.
					insLine.appendChild(document.createTextNode(paragText.trim()));
				}
				iterParag = iterParag.getNext();
			}
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			Properties outFormat = new Properties();
			outFormat.setProperty( OutputKeys.INDENT, "yes" );
			outFormat.setProperty( OutputKeys.METHOD, "xml" );
			// Leaving out the declaration keeps "<instructions" as the first characters, which
			// parseInstructions needs in order to take the XML path.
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
