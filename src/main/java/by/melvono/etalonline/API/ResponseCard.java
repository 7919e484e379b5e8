/*
 * Maps the Doc reply of getCard, whose Card element holds an HTML fragment. getCardToShow parses
 * that fragment with Jsoup into a CardToShow. The code number, name and type come from the first
 * matching cells. Four labelled register fields are matched by their label text, and every
 * publication value is collected from the header cells.
 */
package by.melvono.etalonline.API;

import by.melvono.etalonline.DataClasses.CardToShow;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Doc")
public class ResponseCard {
    @Element(name = "State")
    protected int stateCard;
    @Element(name = "checkLaw")
    protected int checkLaw;
    @Element(name = "Card")
    protected String rawText;

    public CardToShow getCardToShow(){
        // Null, or any body under 50 characters, is treated as having no card, so callers must
        // handle a null result.
        if (rawText==null || rawText.length()<50){
            return null;
        }
        Document document = Jsoup.parse(rawText);
        String codeNetP = document.select("td.regnum").first().text();
        String name = document.select("td > div.aktname").first().text();
        String typeNetP = document.select("td > div.vid").first().text();
        // A single space is the default, so a field whose label is never found still shows as
        // blank.
        String rin = " ";
        String dateVkl = " ";
        String dateVvod = " ";
        String dateOff = " ";
        ArrayList<String> sourcePublications = new ArrayList<>();
        Elements regNomer = document.select("td.fieldheight");
        if (regNomer.size()>0) {
            // The loop runs once per fieldheight cell, but i indexes the flat lists of all field
            // and value spans across every cell. For example, with 3 cells and only 2 field spans,
            // i = 2 throws, is caught, and leaves the defaults in place.
            for (int i = 0; i < regNomer.size(); i++) {
                  try {
                String key = regNomer.select("span.field").get(i).text();
                String value = regNomer.select("span.value").get(i).text();

                // The four Russian labels must match exactly, including the trailing colon. Any
                // other label is ignored.
                if ("Регистрационный номер Национального реестра:".equals(key)) {
                    rin = value;
                } else if ("Дата включения в Национальный реестр:".equals(key)) {
                    dateVkl = value;
                } else if ("Дата ввода в действие:".equals(key)) {
                    dateVvod = value;
                } else if ("Информация о вступлении в силу:".equals(key)) {
                    dateOff = value;
                }
            }catch (Exception e) {
            }
            }

        }
        // Every value span under any header-cont cell is added in document order, so the list is
        // empty when there are none.
        Elements regNomerName = document.select("td.header-cont");
        if (regNomerName.size()>0) {
            Elements listNames = regNomerName.select("span.value");
            for (int i = 0; i < listNames.size(); i++) {
                sourcePublications.add(listNames.get(i).text());
            }
        }
        return new CardToShow(
                codeNetP,
                name,
                typeNetP,
                rin,
                dateVkl,
                dateVvod,
                dateOff,
                sourcePublications
        );
    }

    @Override
    public String toString() {
        return "\nResponseCard{" +
                "stateCard=" + stateCard + "\n" +
                ", checkLaw=" + checkLaw + "\n" +
                ", rawText='" + rawText + '\'' +
                '}';
    }
}
