/*
 * Builds the display text of a service message from its raw form. The constructor only stores the
 * raw text, and PrepareMessageText must run before getMessage, which returns null until then. When
 * the raw text holds a "~", the fields after "~," are parsed as dates. They become a French or
 * English "in effect" sentence, chosen by CfgManager.LOCALE. Stop ids between tildes are replaced
 * by "number (name)" lines looked up through StopListReader, and in those cases the last two comma
 * fields are dropped before the sentence is appended.
 */
package com.elvatix.services;

import com.elvatix.config.CfgManager;
import com.elvatix.transitfiles.StopListReader;
import com.elvatix.transitobj.Stop;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MessageOTRM implements Serializable
{
	private static final String jsonTextProperty = "Text";
	private JSONObject jsonObj;

	/**
	 * Stays null if the raw text is null or empty.
	 */
	private String text = null;

	public MessageOTRM(String messageText)
	{
		rawText = messageText;
	}


	private String rawText;

	public String getMessage()
	{
		return text;
	}


	/**
	 * Raw text without "~" is shown unchanged. With "~", the text must contain "~," followed by
	 * comma-separated date fields; stops between tildes are named before the dates.
	 */
	public void PrepareMessageText()
	{
		if(this.rawText!=null && this.rawText.length()>0)
		{
			if(this.rawText.contains("~")==false)
			{
				this.text = this.rawText;
			}
			else
			{


				String textToAppend = "";
				//Handle Dates
				String lastPart = this.rawText.split("~,")[1].replace(" ","" );
				// Spaces are stripped from the date part, so each date joins day and time with
				// "_". A "**" makes the message open-ended, and only the first field is then read.
				if(lastPart.contains("**"))
				{
					//Ongoing
					String newDate = lastPart.split(",")[0];
					Date dt = OTRMDateTimeStringToDate(newDate);
					String formattedDate = OTRMDateToString(dt);
					// Only "fr", in any case, gives French; any other locale gives English.
					if(CfgManager.LOCALE.toLowerCase().equals("fr"))
					{
						textToAppend = String.format("\n\nEn vigueur du %s pour une durée indeterminée", formattedDate);
					}
					else
					{
						textToAppend = String.format("\n\nIn effect from %s for an indefinite period", formattedDate);
					}
				}
				else
				{
					//Has a specified end date
					String[] dates = lastPart.split(",");
					String start = dates[0];
					String end = dates[1];

					OTRMDateTimeStringToDate(start);
					start = OTRMDateToString(OTRMDateTimeStringToDate(start));

					end = OTRMDateToString(OTRMDateTimeStringToDate(end));
					if(CfgManager.LOCALE.toLowerCase().equals("fr"))
					{
						textToAppend = String.format("\n\nEn vigueur du %s jusqu'au %s",start,end);
					}
					else
					{
						textToAppend = String.format("\n\nIn effect from %s until %s",start,end);
					}
				}

				// Matches exactly five digits between tildes, such as "~12345~".
				Pattern pt = Pattern.compile("~\\d\\d\\d\\d\\d~");
				Matcher m = pt.matcher(this.rawText);
				HashMap<String, Stop> stopsById = new HashMap<String, Stop>();
				while (m.find())
				{
					Stop newStop = StopListReader.getStopForStopId(m.group().replace("~",""));
					stopsById.put(m.group().replace("~",""), newStop);
				}


				if(stopsById.keySet().size()>0)
				{
					// The matcher still reads the original string, so rewriting rawText below
					// doesn't disturb this second pass.
					m.reset();
					while (m.find())
					{
						String substringForMatch = m.group();
						// Example: "Closed~12345~,A,B" becomes "Closed", a blank line and "12345
						// (name)", then ",A,B".
						String stopTitle = String.format("\n\n%s (%s)", stopsById.get(m.group().replace("~","")).getNumber(), stopsById.get(m.group().replace("~","")).getName());
						this.rawText = this.rawText.replace(substringForMatch, stopTitle);
					}

					// Keeping all but the last two comma fields drops the dates, leaving "Closed"
					// and the stop line in the example; commas are put back between the kept
					// fields.
					String[] parts = this.rawText.split(",");
					StringBuilder temp = new StringBuilder();

					for(int i=0; i < parts.length-2; i++)
					{
						temp.append(i > 0 ? "," : "").append(parts[i]);
					}

					this.text = String.format("%s%s", temp.toString(), textToAppend);
				}
				else if(this.rawText.contains("|") && this.rawText.indexOf("~") != this.rawText.lastIndexOf("~"))
				{
					// Greedy match from the first "~" to the last, so "|" separated ids between
					// them form one group. The last "~" is the one before the dates.
					Pattern pattern = Pattern.compile("[~].+[~]");
					Matcher matcher = pattern.matcher(this.rawText);
					String found = null;
					if (matcher.find())
					{
						found = matcher.group();
					}

					// For "~12345|67890~" the pieces are "~12345" and "67890~", and each is
					// stripped of tildes and trimmed before the lookup.
					String[] stopIds = found.split("\\|");
					StringBuilder stopLines = new StringBuilder();
					for (int i = 0; i < stopIds.length; i++)
					{
						Stop stop = StopListReader.getStopForStopId(stopIds[i].replace("~","").trim());
						if(i == 0)
						{
							stopLines.append(String.format("\n\n%s (%s), ", stop.getNumber(), stop.getName()));
						}
						else if(i == stopIds.length-1)
						{
							stopLines.append(String.format("\n%s (%s)", stop.getNumber(), stop.getName()));
						}
						else
						{
							stopLines.append(String.format("\n%s (%s), ", stop.getNumber(), stop.getName()));

						}
					}

					StringBuilder temp = new StringBuilder();

					String[] parts = this.rawText.replace(found,stopLines.toString()).split(",");
					for(int i=0;i<parts.length-2;i++)
					{
						temp.append(i > 0 ? "," : "").append(parts[i]);
					}

					this.text = String.format("%s%s", temp.toString(), textToAppend);

				}
				else
				{
					// No stop: the text before the dates.
					this.text = String.format("%s%s", this.rawText.split("~,")[0], textToAppend);
				}
			}
		}
	}



	private static final String SOURCE_DATE_FORMAT = "yyyyMMdd HHmm";
	/**
	 * Returns null when the string doesn't fit SOURCE_DATE_FORMAT once "_" has been turned into
	 * the space that format expects.
	 */
	private Date OTRMDateTimeStringToDate(String dt)
	{
		DateFormat df = new SimpleDateFormat(MessageOTRM.SOURCE_DATE_FORMAT);
		Date date = null;
		try
		{
			date = df.parse(dt.replace("_", " "));
		}
		catch(ParseException pe)
		{

		}
		return date;
	}

	private String OTRMDateToString(Date dt)
	{
		String reportDate;
		// Month names follow the chosen locale; French puts the day first and English puts the
		// month first.
		if(CfgManager.LOCALE.toLowerCase().equals("fr"))
		{
			DateFormat df = new SimpleDateFormat("d MMMM yyyy HH:mm",
					Locale.CANADA_FRENCH);
			reportDate = df.format(dt);
		}
		else
		{
			DateFormat df = new SimpleDateFormat("MMMM d yyyy HH:mm",
					Locale.CANADA);
			reportDate = df.format(dt);
		}
		return reportDate;
	}
}
