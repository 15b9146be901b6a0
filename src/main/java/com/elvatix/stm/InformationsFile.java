package com.elvatix.stm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvatix.config.CfgManager;

/**
 * Lit le fichier assets/informations.txt qui contient le texte des ecrans Tarifs, Centres de
 * services et Nous joindre, dans les deux langues.
 *
 * Format, une rangee par ligne: ecran|langue|nom|valeur. Les lignes vides et celles qui
 * commencent par # sont ignorees. Le fichier est en UTF-8.
 */
public class InformationsFile {

	public static final String FILE_NAME = "informations.txt";

	public static final String SCREEN_FARES    = "tarifs";
	public static final String SCREEN_SERVICES = "centres";
	public static final String SCREEN_CONTACT  = "contact";

	/**
	 * Retourne les rangees {nom, valeur} de l'ecran pour la langue courante, dans l'ordre du
	 * fichier. Toute langue autre que "fr" prend l'anglais, comme AProposActivity. Une liste vide
	 * est retournee si le fichier ne peut etre lu.
	 */
	public static List<String[]> getRows(Context context, String screen)
	{
		String lang = CfgManager.LOCALE.equalsIgnoreCase(CfgManager.LOCALE_FR) ? CfgManager.LOCALE_FR : CfgManager.LOCALE_EN;
		List<String[]> rows = new ArrayList<String[]>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(FILE_NAME), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				// La valeur est le dernier champ; elle peut donc contenir elle-meme des '|'.
				String[] fields = line.split("\\|", 4);
				if (fields.length < 4)
					continue;
				if (fields[0].trim().equalsIgnoreCase(screen) && fields[1].trim().equalsIgnoreCase(lang))
					rows.add(new String[]{fields[2].trim(), fields[3].trim()});
			}
		}
		catch (IOException ex) {ex.printStackTrace();}
		finally {
			if (reader != null)
				try { reader.close(); } catch (IOException ex) {}
		}
		return rows;
	}

	/**
	 * Construit une page HTML simple a partir des rangees: les rangees qui se suivent avec le
	 * meme nom forment un bloc titre par ce nom, chaque valeur est une ligne du bloc. Une valeur
	 * qui commence par http://, https:// ou tel: devient un lien.
	 */
	public static String toHtml(String title, List<String[]> rows)
	{
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
		html.append("<style>body{font-family:sans-serif;color:#333333;background-color:#FFFFFF;margin:12px;}");
		html.append("h2{color:#009EE0;font-size:1.3em;margin:0 0 12px 0;}");
		html.append("h3{color:#333333;font-size:1.05em;margin:14px 0 4px 0;}");
		html.append("p{margin:0;line-height:1.4em;}a{color:#009EE0;}</style></head><body>");
		html.append("<h2>").append(escape(title)).append("</h2>");
		String currentName = null;
		for (String[] row : rows)
		{
			if (!row[0].equals(currentName))
			{
				if (currentName != null)
					html.append("</p>");
				currentName = row[0];
				html.append("<h3>").append(escape(currentName)).append("</h3><p>");
			}
			else
				html.append("<br/>");
			html.append(valueToHtml(row[1]));
		}
		if (currentName != null)
			html.append("</p>");
		html.append("</body></html>");
		return html.toString();
	}

	/**
	 * Affiche la page dans le WebView. Les liens (site Web, telephone) sont ouverts par
	 * l'application du systeme plutot que dans le WebView.
	 */
	public static void showHtml(final WebView webView, String html)
	{
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (ActivityNotFoundException ex) {ex.printStackTrace();}
				return true;
			}
		});
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	private static String valueToHtml(String value)
	{
		if (value.startsWith("http://") || value.startsWith("https://"))
			return "<a href=\"" + escape(value) + "\">" + escape(value.replaceFirst("^https?://", "")) + "</a>";
		if (value.startsWith("tel:"))
		{
			String number = value.substring(4);
			return "<a href=\"tel:" + escape(number.replaceAll("[^0-9+]", "")) + "\">" + escape(number) + "</a>";
		}
		return escape(value);
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
