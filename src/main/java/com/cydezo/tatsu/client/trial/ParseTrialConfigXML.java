/*
 * Reads a trial configuration XML document and answers questions about it: named parameters,
 * colours, the error behaviour and the list of targets. getTargets walks the single tasks element,
 * building circle and rectangle targets and expanding repeat blocks. Attributes can name
 * randomVariable ranges, and a randomly placed target that overlaps the previous one is rebuilt.
 * The random generator, the variable table and the last target are fields shared by getTargets,
 * parseNode and parseNumber, and getTargets resets the table and the last target at its start.
 */
package com.cydezo.tatsu.client.trial;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParseTrialConfigXML {
	
	/**
	 * Each constant carries a fixed number from getTime: 0 for the two move rules and 5000 for the
	 * two timed ones.
	 */
	public enum BehaviorOnError {
		MOVE_ON (0),
		NOT_MOVE_ON (0),
		WAIT_TIME (5000),
		LOCK_OUT (5000);
	
		private final int time_;
		BehaviorOnError(int time)
		{
			time_ = time;
		}
	
		public int getTime()
		{
			return time_;
		}
	};
	
	
	private Document document_;
	private String filename_;
	private Logger logger_ = Logger.getLogger(getClass().getName());
	private HashMap<String, double[]> randomVariables_ = new HashMap<String, double[]>();
	private Random rand_ = new Random();
	private TargetInterface lastTarget_ = null;
	private int randCount_ = 0;
	
	/**
	 * The path is first read as a file. If that fails with an IOException it is tried as a
	 * classpath resource, and the first error is rethrown when neither exists.
	 */
	public ParseTrialConfigXML(String filename) throws IOException, SAXException, ParserConfigurationException {
		filename_ = filename;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder;
		
		builder = factory.newDocumentBuilder();
		try
		{
			document_ = builder.parse(new File(filename_));
		}
		catch (IOException ioe)
		{
			InputStream jarFile = ParseTrialConfigXML.class.getResourceAsStream(filename_);
			if (jarFile == null)
				throw ioe;
			else
				document_ = builder.parse(jarFile);
		}
		return;
	}

	// This helper function parses a color in three or four integers separated by commas, e.g. R,G,B or R,G,B,A
	public Color parseColor(String sColor)
	{
		// Parts must be bare integers: "255,0,0" gives red, but a part with a space such as " 0"
		// throws NumberFormatException. Any part count other than 3 or 4 returns null.
		String[] colors = sColor.split(",");
		if (colors.length == 3)
		{
			return new Color(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]));
		}
		else if (colors.length == 4)
		{
			return new Color(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]), Integer.parseInt(colors[3]));
		}
		else
			return null;
	}
	
	public String getParameter(String paramName) {
		// Search the "parameter" sections
		NodeList paramSection = document_.getElementsByTagName("parameters");
		// At most one parameters section is allowed; if there is none, null is returned.
		if (paramSection.getLength() > 1) {
			throw new RuntimeException("Too many parameters sections");
		} 
		Element e = (Element)paramSection.item(0);
		if (e == null ) return null;
		NodeList params = e.getElementsByTagName("parameter");
		for (int i=0; i < params.getLength(); i++) {
			Element el = (Element)params.item(i);
			// Names match ignoring case, and the first match wins.
			if ( el.getAttribute("name").equalsIgnoreCase(paramName) ) {
				
				// See if it has a "value" attribute. If so, return it.
				if (el.hasAttribute("value"))
					return el.getAttribute("value");
				
				// Else, use the actual element text
				el.normalize();
				String text = el.getTextContent();
				// Consolidate whitespace
				text = text.replaceAll("\\s+"," ");
				return text;

			}
		}
		return null;
	}
	
	public ArrayList<TargetInterface> getTargets(TargetScaler scaler) {
		NodeList configs = document_.getElementsByTagName("tasks");
		// Clearing the variables and lastTarget_ starts each call fresh, so variables and overlap
		// checks from an earlier call do not carry over.
		randomVariables_.clear();
		
		// Set defined random seed, or default if undefined
		String randSeed = getParameter("randomSeed");
		// With a seed, the same file gives the same targets on every call. Without one, the
		// generator carries on from its previous state.
		if (randSeed != null)
			rand_.setSeed(Long.valueOf(randSeed));
		
		lastTarget_ = null;
		
		// Exactly one tasks element is required.
		if (configs == null || configs.getLength() != 1)
			throw new RuntimeException("Invalid tasks section found");
		
		ArrayList<TargetInterface> targets = new ArrayList<TargetInterface>();
		
		NodeList tasks = configs.item(0).getChildNodes();
		parseNode(targets, tasks, scaler);
		
		return targets;
	}
	

	private void parseNode(ArrayList<TargetInterface> targets, NodeList tasks, TargetScaler scaler) {
		int repeatCount = 0;
		for (int j = 0; j < tasks.getLength(); j++)
		{
			if (tasks.item(j).getNodeType() != Node.ELEMENT_NODE)
				continue;
			TargetInterface thisTarget = null;
			// Track the random count
			int localRandCount = randCount_;
			Element e = (Element)tasks.item(j);
			if (e.getNodeName().equalsIgnoreCase("circle")) 
			{
				thisTarget = new CircleTarget(parseNumber(e.getAttribute("x")), parseNumber(e.getAttribute("y")), parseNumber(e.getAttribute("r")), scaler );		

			}
			else if (e.getNodeName().equalsIgnoreCase("rectangle"))
			{
				thisTarget = new RectangleTarget(parseNumber(e.getAttribute("x")), parseNumber(e.getAttribute("y")), parseNumber(e.getAttribute("wx")), parseNumber(e.getAttribute("wy")), scaler);
			}
			else if (e.getNodeName().equalsIgnoreCase("randomVariable"))
			{
				double[] minmax = new double[2];
				minmax[0] = parseNumber(e.getAttribute("min"));
				minmax[1] = parseNumber(e.getAttribute("max"));
				// Variables are defined in document order, so an attribute can only use a variable
				// declared earlier. A later definition with the same name replaces the range.
				randomVariables_.put(e.getAttribute("name"), minmax);
			}
			else if (e.getNodeName().equalsIgnoreCase("repeat"))
			{
				// The count is parsed again on each pass of the loop. The children get their own
				// retry counter but share lastTarget_.
				for (int i = 0; i < parseNumber(e.getAttribute("count")); i++)
					parseNode(targets, e.getChildNodes(), scaler);
			}
			else
				logger_.warning("ParseXML: unrecognized shape: " + e.getNodeName());
			
			// Compare dynamically generated shapes to avoid overlapping. Re-generate
			// the same node (up to 10 times) if needed
			if (lastTarget_ != null && thisTarget != null && localRandCount != randCount_ && repeatCount < 10
					&& lastTarget_.getShape().getBounds().intersects(thisTarget.getShape().getBounds()))
			{
				// Decrementing j makes the loop rebuild the same element with new random draws.
				// After 10 retries the target is kept even if it still overlaps.
				--j;
				++repeatCount;
			}
			else if (thisTarget != null)
			{
				targets.add(thisTarget);
				lastTarget_ = thisTarget;
				repeatCount = 0;
			}
			
		}
	}

	
	// This function resolves the value that was set to a real number or random variable
	private double parseNumber(String value)
	{
		try
		{
			return Double.parseDouble(value);
		}
		catch (NumberFormatException ex)
		{
			// A value that is not a number is treated as a variable name.
			double[] d = randomVariables_.get(value);
			if (d == null) {
				logger_.severe("Variable not found: " + value);
				// An unknown name yields 0.5 after a severe log entry.
				return .5;
			}
				
			randCount_++;
			// Uniform between min and max: min 10, max 30 and a draw of 0.25 give 15.
			return rand_.nextDouble()*(d[1] - d[0]) + d[0];
		}
	}

	public BehaviorOnError getBehaviorOnError() {
		String temp = getParameter("behaviorOnError");
		if (temp != null)
		{
			// Names match ignoring case. Unknown or missing values fall back to NOT_MOVE_ON.
			if (temp.equalsIgnoreCase("MOVE_ON"))
				return BehaviorOnError.MOVE_ON;
			if (temp.equalsIgnoreCase("NOT_MOVE_ON"))
				return BehaviorOnError.NOT_MOVE_ON;
			if (temp.equalsIgnoreCase("WAIT_TIME"))
				return BehaviorOnError.WAIT_TIME;
			if (temp.equalsIgnoreCase("LOCK_OUT"))
				return BehaviorOnError.LOCK_OUT;
		}
		// default to not move on
		return BehaviorOnError.NOT_MOVE_ON;
	}
	/**
	 * Returns a flat list that alternates each name with its value attribute; for parameters given
	 * only as element text, that text is not included.
	 */
	public Collection<String> getParameters()
	{
		ArrayList<String> paramList = new ArrayList<String>();
		NodeList paramSection = document_.getElementsByTagName("parameters");
		if (paramSection.getLength() > 1) {
			throw new RuntimeException("Too many parameters sections");
		} 
		Element e = (Element)paramSection.item(0);
		if (e == null) return paramList;
		NodeList params = e.getElementsByTagName("parameter");
		for (int i=0; i < params.getLength(); i++) {
			Element el = (Element)params.item(i);
			paramList.add(el.getAttribute("name"));
			paramList.add(el.getAttribute("value"));
		}
		return paramList;
	}
	
	/**
	 * Parses the file named by the first argument, only to show whether it loads.
	 */
	public static void main(String argv[]) throws Exception {
		new ParseTrialConfigXML(argv[0]);
	}
}
