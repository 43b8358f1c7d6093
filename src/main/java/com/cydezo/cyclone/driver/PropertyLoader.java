package com.cydezo.cyclone.driver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Property loader class
 */
public class PropertyLoader
{
    private static Logger log_ = Logger.getLogger(PropertyLoader.class.getName());

    private final Class<?> clazz_;
    private final Properties properties_;
    /**
     * Matches one ${name} token; the name is everything up to the first closing brace, so tokens
     * never nest and "${}" is not matched.
     */
    private final Pattern pattern_ = Pattern.compile("\\$\\{[^\\}]+\\}");

    /**
     * Constructor for a property loader
     *
     * @param clazz Reference class to use in reading resources
     */
    public PropertyLoader(Class<?> clazz)
    {
        clazz_ = clazz;
        properties_ = new Properties();
    }

    /**
     * Process substitutions found in ${...} tokens
     */
    public void substitute()
    {
        for(Map.Entry<Object,Object> entry : properties_.entrySet())
        {
            // Replaces the value of a key that is already in the table, so the set of keys does
            // not change while the entries are walked.
            properties_.put(entry.getKey(), substituteString(entry.getValue().toString()));
        }
    }

    public String substitute(String key)
    {
        String value = properties_.getProperty(key);
        return value == null ? null : substituteString(value);
    }

    /**
     * Repeats single passes until a pass changes nothing, so a value that expands to another
     * ${...} token is expanded too. Values that refer to themselves, directly or through a chain,
     * keep growing and never settle, and null input throws.
     */
    private String substituteString(String value)
    {
        String result = substituteOnce(value);
        String previous = value;
        while (!previous.equals(result))
        {
            previous = result;
            result = substituteOnce(result);
        }
        return result;
    }

    /**
     * One left-to-right pass over value. A known key is replaced by its stored value as it stands;
     * an unknown key is logged and its ${...} token is kept, so repeated passes stop changing the
     * text.
     */
    private String substituteOnce(String value)
    {
        int start = 0;
        StringBuffer buf = new StringBuffer();
        Matcher m = pattern_.matcher(value);

        while (m.find())
        {
            if (m.start() != start)
            {
                buf.append(value.substring(start, m.start()));
            }

            String group = m.group();
            // Drops the leading "${" and the trailing "}", so "${home}" gives the key "home".
            String key = group.substring(2, group.length()-1);
            if (!properties_.containsKey(key))
            {
                log_.warning("Property not found: " + key);
                buf.append(group);
            }
            else
            {
                buf.append(properties_.get(key).toString());
            }

            start = m.end();
        }
        buf.append(value.substring(start));
        return buf.toString();
    }

    /**
     * Load properties from a location
     *
     * @param source The file or url to read the properties from
     * @return true if the load was successful
     */
    public boolean load(String source)
    {
        if (source == null || source.isEmpty())
        {
            return false;
        }

        // TODO -- should we raise errors if the load fails

        log_.info("Load " + source);

        // The resolved location must parse as a URL. A malformed or unopenable one returns false,
        // and nothing is loaded.
        String thisFile = DriverUtilities.getUri(clazz_, source);
        InputStream inStream;
        try
        {
            URL url = new URL(thisFile);
            inStream = url.openStream();
        }
        catch (MalformedURLException ex)
        {
            return false;
        }
        catch (IOException ex)
        {
            return false;
        }

        try
        {
            // Keys already present are overwritten by this source, so the file loaded last wins
            // for any duplicate key.
            properties_.load(inStream);
            inStream.close();
        }
        catch (IOException ex)
        {
            return false;
        }
        return true;
    }

    /**
     * Load recursively
     *
     * Allows the user to link properties together
     *
     * Example:
     *
     * Base Properties
     * Base Properties - Options 1
     * Base Properties - Options 2
     *
     * Option1 propertyForPrevious and propertyForNext will be "previous" and "next" respectively.
     *
     * @param source The String containing the url and/or file name to be read in
     * @param propertyForPrevious The property that is the url location (relative or absolute) of the previous file
     * @param propertyForNext The property that is the url location (relative or absolute) of the next file
     */
    public void loadRecursive(String source, String propertyForPrevious, String propertyForNext)
    {
        // The source may hold several newline-separated locations. Each one is loaded in turn, in
        // order, along with its own previous and next chain.
        if (source == null || source.isEmpty())
        {
            return;
        }

        // TODO: Test file existence some set of strategies for finding resource -- file, url, classLoader, etc.
        String[] sources = source.split("\n");
        if (sources.length > 1)
        {
            // A multi-line list of URIs to be loaded -- recursively call this method for each of them
            for (int i=0; i<sources.length; i++)
            {
                loadRecursive(sources[i], propertyForPrevious, propertyForNext);
            }

            return;
        }
        else
        {
            // Will load the contents of 'source' ... if it fails, the rest of the recursive step should not be
            // performed so return
            if (!load(source))
                return;
        }

        // Grab the "previous" file; are we linked to a previous file that was loaded first
        String previousFile = properties_.getProperty(propertyForPrevious, "");
        // The link may itself use ${...} tokens, so it is expanded with the properties loaded so
        // far before it is used as a location.
        previousFile = substituteString(previousFile);
        if (previousFile != null && !previousFile.isEmpty())
        {
            // clear the property values before recursively loading -- this allows for a correct
            // linked list to be constructed between multiple files
            properties_.setProperty(propertyForPrevious, "");
            properties_.setProperty(propertyForNext, "");

            // Load the previous file recursively
            loadRecursive(previousFile, propertyForPrevious, propertyForNext);

            // After loading previous -- reload the current file so that they are in the correct order
            if (!load(source))
                return;
        }

        // Grab the file name of this file's "next" link
        String thisFile = properties_.getProperty(propertyForNext, "");
        thisFile = substituteString(thisFile);

        // Clear the property values before recursively loading
        properties_.setProperty(propertyForPrevious, "");
        properties_.setProperty(propertyForNext, "");

        // An empty next link ends the chain, because the empty-source check at the top returns at
        // once.
        loadRecursive(thisFile, propertyForPrevious, propertyForNext);
    }

    /**
     * Accessor for property list
     *
     * @return The list of properties
     */
    public Properties getProperties()
    {
        return properties_;
    }

    /**
     * Retrieves a property from the property list
     *
     * @param key The key to use to retrieve the property
     * @return The property
     */
    public String getProperty(String key)
    {
        return getProperties().getProperty(key);
    }

    public String setProperty(String key, String value)
    {
        Object obj = getProperties().setProperty(key, value);
        if (obj == null)
            return null;
        else
        {
            return obj.toString();
        }
    }

    /**
     * Retrieves a property from the property list
     *
     * @param key The key to use to retrieve the property
     * @param defaultValue The string to use as the default value if key cannot be found
     * @return The property
     */
    public String getProperty(String key, String defaultValue)
    {
        return getProperties().getProperty(key, defaultValue);
    }

    /**
     * Retrieves a (array) property from the property list by splitting a string into an array of string
     *
     * @param key The key to use to retrieve the property
     * @param defaultValue The object to use as the default value if key cannot be found
     * @return The property
     */
    public String[] getPropertyArray(String key, String[] defaultValue)
    {
        String prop = getProperties().getProperty(key);
        if (prop == null)
            return defaultValue;

        return prop.split("\n");
    }

    /**
     * Retrieve a property from the property list in Integer form
     *
     * @param key The key to use to retrieve the property
     * @param defaultValue The object to use as the default value if key cannot be found
     * @return The property
     */
    public int getPropertyInteger(String key, int defaultValue)
    {
        // A missing key yields the default as text, and unparsable text also falls back to the
        // default. Surrounding whitespace is ignored.
        String valueStr = getProperty(key, Integer.toString(defaultValue));

        valueStr = valueStr.trim();
        int retVal = defaultValue;
        try
        {
            retVal = Integer.parseInt(valueStr);
        }
        catch (NumberFormatException ex)
        {
            retVal = defaultValue;
        }
        return retVal;
    }

    /**
     * Retrieve a property from the property list in Long form
     *
     * @param key The key to use to retrieve the property
     * @param defaultValue The object to use as the default value if key cannot be found
     * @return The property
     */
    public long getPropertyLong(String key, long defaultValue)
    {
        String valueStr = getProperty(key, Long.toString(defaultValue));

        valueStr = valueStr.trim();
        long retVal = defaultValue;
        try
        {
            retVal = Long.parseLong(valueStr);
        }
        catch (NumberFormatException ex)
        {
            retVal = defaultValue;
        }
        return retVal;
    }

    /**
     * Retrieves a boolean property from the property list
     *
     * @param key The key to use to retrieve the property
     * @param defaultValue The object to use as the default value if key cannot be found
     * @return (boolean) The property
     */
    public boolean getPropertyBoolean(String key, boolean defaultValue)
    {
        String defaultString = defaultValue ? "true" : "false";
        String valueStr = getProperty(key, defaultString);

        valueStr = valueStr.trim();
        // Any text other than "true" (case ignored) gives false, not the default.
        return Boolean.parseBoolean(valueStr);
    }

    /**
     * Retrieves an array of bytes from the property list
     *
     * Hex characters may be prefixed with the optional "0x" to denote the byte.  Numbers will be comma separated.
     * If there is an error reading any of the bytes -- the default will be used instead.
     * (any invalid will cause the entire set to be interpreted and invalid set)
     *
     * The exception to this rule may be prefixing hex numbers with "0x" when the array is empty
     *
     * Examples:
     * 6800 - valid
     * 0x68,0x00 - valid
     * 0x68, 0x00 - invalid
     *
     * @param key The key to use to retrieve the property
     * @param defaultValue The default value to use if it does not exist
     * @return the value of the property
     */
    public byte[] getPropertyByteArray(String key, byte[] defaultValue)
    {
        String valueStr = getProperty(key);
        if (valueStr == null)
            return defaultValue;
        valueStr = valueStr.trim();
        // Every "0x" and comma is removed anywhere in the text, so "0x68,0x00" becomes "6800".
        // Spaces stay, so "0x68, 0x00" fails to parse and returns the default.
        valueStr = valueStr.replaceAll("0x", "").replaceAll(",", "");
        if (valueStr.isEmpty())
            return defaultValue;

        // The array holds one byte per two hex digits. With an odd digit count the last digit is
        // dropped, so "680" gives {0x68}.
        byte[] retVal = new byte[valueStr.length() / 2];
        try
        {
            byte lo;
            byte hi;
            for (int i = 0; i < valueStr.length()-1; i += 2)
            {
                lo = Byte.parseByte(valueStr.substring(i+1, i+2), 16);
                hi = Byte.parseByte(valueStr.substring(i, i+1), 16);
                // "6F" gives hi 6 and lo 15, so (6 << 4) | 15 = 0x6F. Casting to byte lets values
                // from 0x80 up wrap to negative.
                retVal[i/2] = (byte)((hi << 4)|lo);
            }
        }
        catch (NumberFormatException nfe)
        {
            return defaultValue;
        }

        if (retVal == null || retVal.length == 0)
            return defaultValue;
        return retVal;
    }

    /**
     * Re-writes the specified file to fix incorrectly formatted property files
     *
     * @param filename the file to update
     * @return false in all cases
     */
    public boolean update(String filename)
    {
        if (filename == null || filename.isEmpty())
            return false;

        File srcFile = new File(filename);
        File tmpFile = null;

        BufferedReader inFile = null;
        BufferedWriter outFile = null;

        try
        {
            tmpFile = File.createTempFile("fsmProperties", "property.temp");

            inFile = new BufferedReader(new FileReader(srcFile));
            outFile = new BufferedWriter(new FileWriter(tmpFile));

            String line = null;
            while ((line = inFile.readLine()) != null)
            {
                outFile.write(parseLine(line));
                outFile.newLine();
            }

            inFile.close();
            outFile.close();

            CoreUtils.copyFile(tmpFile,srcFile);
            tmpFile.delete();
        }
        catch (IOException ex)
        {
            if (tmpFile != null)
            {
                tmpFile.delete();
            }
            return false;
        }

        return false;
    }

    private String parseLine(String line)
    {
        if ((line.isEmpty()) || (line.matches("^\\s*$")))
        {
            return line;
        }

        if (line.matches("^\\s*[#!].*$"))
        {
            return line;
        }

        // Only lines with exactly one '=' are rewritten. The key text keeps its original spacing,
        // and the value becomes "= " plus the loaded value for the trimmed key, which is "null" if
        // that key is missing.
        String[] parts = line.split("=");
        if (parts.length != 2)
        {
            return line;
        }

        String varName = parts[0].replaceAll("^\\s+","");

        varName = varName.replaceAll("\\s+$", "");

        return parts[0] + "= " + this.getProperties().getProperty(varName);
    }

    @Override
    public String toString()
    {
        return properties_.toString();
    }
}
