/*
 * Builds request XML fragments by string concatenation and parses a response document into a flat
 * table. getHead, getBody and getSignature each produce one section wrapped in the matching tag
 * constants; getBody delegates to getNodes, which calls getNode once per name/value pair. Values
 * are appended as given, with no escaping of markup characters. xmlParser reads a Response root
 * and puts each leaf element of its Head, Body or Signature sections into one Hashtable keyed by
 * tag name.
 */
package com.renlelio.SecureCredential.util;

import com.renlelio.SecureCredential.model.schema.Head_Schema;

import java.io.IOException;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtil {
    public static final String XMLHAND = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
    public static final String ROOTSTR = "<Request>";
    public static final String ROOTEND = "</Request>";
    public static final String HANDSTAR = "<Head>";
    public static final String HANDEND = "</Head>";
    public static final String BODYSTAR = "<Body>";
    public static final String BODYEND = "</Body>";
    public static final String SIGNATURESTAR = "<Signature>";
    public static final String SIGNATUREEND = "</Signature>";
    private static String XmlUtil_Tag = "XmlUtil.java";
    
    private static String devId = "1.2";


    public static String getHead(Head_Schema head)
    {
      StringBuffer sb = new StringBuffer(HANDSTAR);
      // StringBuffer.append writes a null getter result as the text "null", and the boolean
      // testAppFlag as "true" or "false".
      sb.append("<ActionCode>").append(head.getActionCode()).append("</ActionCode>");
      sb.append("<TransactionID>").append(head.getTransactionID()).append("</TransactionID>");
      sb.append("<Version>").append(head.getVersion()).append("</Version>");
      sb.append("<ProcessTime>").append(head.getProcessTime()).append("</ProcessTime>");
      sb.append("<MessageName>").append(head.getMessageName()).append("</MessageName>").append("<testAppFlag>").append(head.isTestAppFlag()).append("</testAppFlag>");
      sb.append("<SafeKey>").append(head.getSafeKey()).append("</SafeKey>");
      sb.append(HANDEND);
      return sb.toString();
    }

    public static String getSignature(String sign)
    {
      StringBuffer sb = new StringBuffer(SIGNATURESTAR);
      // Algorithm name and key id are fixed; only the signature value varies per call.
      sb.append("<SignatureAlg>").append("SHA1_RSA").append("</SignatureAlg>");
      sb.append("<DevKeyId>").append(devId).append("</DevKeyId>");
      sb.append("<SignatureValue>").append(sign).append("</SignatureValue>");
      sb.append(SIGNATUREEND);
      return sb.toString();
    }

    public static String getBody(String[] nodename, String[] value)
    {
      StringBuffer sb = new StringBuffer(BODYSTAR);
      String str = getNodes(nodename, value);
      // When getNodes rejects its input the body is empty, giving "<Body></Body>".
      sb.append(str == null ? "" : str);
      sb.append(BODYEND);
      return sb.toString();
    }

    public static String getNode(String nodename, String value)
    {
      StringBuffer sb = new StringBuffer("<");
      sb.append(nodename);
      sb.append(">");
      // A null value yields an empty element, e.g. getNode("A", null) returns "<A></A>".
      sb.append(value == null ? "" : value);
      sb.append("</");
      sb.append(nodename);
      sb.append(">");
      return sb.toString();
    }

    public static String getNodes(String[] nodename, String[] value)
    {
      // Null arrays or differing lengths return null; two empty arrays return "".
      boolean flag = (nodename == null) || (value == null) || (nodename.length != value.length);
      if (flag) {
        return null;
      }
      StringBuffer sbnodes = new StringBuffer();
      for (int i = 0; i < value.length; i++) {
        sbnodes.append(getNode(nodename[i], value[i]));
      }
      return sbnodes.toString();
    }

    public static Hashtable xmlParser(KXmlParser parser)
      throws XmlPullParserException, IOException
    {
      Hashtable table = null;
      // Returns null when the first tag is not a start tag or the root is not named Response,
      // compared case-insensitively.
      if (parser.nextTag() != XmlPullParser.START_TAG) {
        return table;
      }
      if (!"Response".equalsIgnoreCase(parser.getName())) {
        return table;
      }
      table = new Hashtable();
      // Each pass handles one child of Response until Response's own end tag is reached.
      while (parser.nextTag() != XmlPullParser.END_TAG) {
        parser.require(XmlPullParser.START_TAG, null, null);
        String name = parser.getName();
        if (("Head".equalsIgnoreCase(name)) || ("Body".equalsIgnoreCase(name)) || ("Signature".equalsIgnoreCase(name)))
        {
          while (parser.nextTag() != XmlPullParser.END_TAG) {
            parser.require(XmlPullParser.START_TAG, null, null);
            name = parser.getName();
            try {
              // All sections share one table, so a tag name that appears twice keeps only the
              // later text; nextText failures are logged and the entry is skipped.
              table.put(name, parser.nextText());
            }
            catch (Exception e)
            {
              GetLog.ShowLog(XmlUtil_Tag, "xmlParser:"+e.toString(), "E");
            }
          }
        }
      }
      return table;
    }
}
