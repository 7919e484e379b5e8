/*
 * Collects search criteria for legal acts and turns them into one XML request body. Callers fill
 * fields through a constructor or the setters and then call toXml. toXml reads each field once and
 * writes a group only when that field has content, always inside a root element. Typed text such
 * as act text, act name and the number fields goes through escapeXml, while id lists become
 * sequences of value elements. toXml changes no state, so repeated calls return the same string
 * until a setter runs.
 */
package by.melvono.etalonline.API;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchForm {

    /**
     * Free-text and name filters; a null or empty string leaves its element out of the output.
     */
    private String akt_text;
    private String akt_name;
    /**
     * Id lists, each written as value elements inside its own group element; a null or empty list
     * leaves the whole group out.
     */
    private ArrayList<Integer> banks;
    private ArrayList<Integer> akts_kinds;
    private ArrayList<Integer> organs;
    private ArrayList<Integer> keywords;
    private ArrayList<Integer> countries;
    private ArrayList<Integer> rubrics;
    private ArrayList<Integer> tbds;
    //organ
    private String num_pr;
    /**
     * The organ date strings are copied into the XML text exactly as given, with no format check.
     */
    private String date_pr;
    private String date_pr_start;
    private String date_pr_end;
    //keyword
    private String keyword_mode;
    //country
    private String country_mode;
    //nrpa
    private String r_num;
    private String r_date;
    private String r_date_start;
    private String r_date_end;
    //root
    private int norm_only;
    private int akt_in_force_only;

    public SearchForm() {
    }

    /**
     * Constructor for a plain name search. The filter becomes akt_name and banks is preset to six
     * ids, so toXml for a filter of tax yields a root holding an ibase group with values 0, 1, 2,
     * 7, 25, 50, followed by akt_name tax.
     */
    public SearchForm(String filter) {
        this.akt_name = filter;
        banks = new ArrayList<Integer>(Arrays.asList(0,1,2,7,25,50));
    }

    /**
     * The ampersand is replaced first so the entities added by the later replacements are not
     * escaped a second time; for example a<b&c becomes a&lt;b&amp;c.
     */
    private static String escapeXml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // Builds the XML body of the search request
    public String toXml() {

        StringBuilder postParams = new StringBuilder();
        // Both root attributes are added before the tag is closed, so the flags have to be checked
        // ahead of any child group.
        postParams.append("<root");
        if (norm_only == 1) postParams.append(" norm_only=\"1\"");
        if (akt_in_force_only == 1) postParams.append(" akt_in_force_only=\"1\"");
        postParams.append(">");

        // Groups are appended in a fixed order: ibase, akt_text, akt_name, akt_kind, organ,
        // keyword, country, nrpa, rubrics, tbd.
        if (banks != null && banks.size() > 0) { // bases
            postParams.append("<ibase>");
            for (Integer bank : banks) {
                postParams.append("<value>");
                postParams.append(bank);
                postParams.append("</value>");
            }
            postParams.append("</ibase>");
        }
        // akt_text and akt_name pass through escapeXml because they hold typed text; the id lists
        // are Integers and are appended directly.
        if (akt_text != null && akt_text.length() > 0) {
            postParams.append("<akt_text>");
            postParams.append(escapeXml(akt_text));
            postParams.append("</akt_text>");
        }
        if (akt_name != null && akt_name.length() > 0) {
            postParams.append("<akt_name>");
            postParams.append(escapeXml(akt_name));
            postParams.append("</akt_name>");
        }
        if (akts_kinds != null && akts_kinds.size() > 0) { // query kinds
            postParams.append("<akt_kind>");
            for (Integer akts_kind : akts_kinds) {
                postParams.append("<value>");
                postParams.append(akts_kind);
                postParams.append("</value>");
            }
            postParams.append("</akt_kind>");
        }
        //organ
        if (date_pr_start != null || date_pr_end != null
                || date_pr != null || (organs != null && organs.size() > 0) || num_pr != null) {
            postParams.append("<organ>");

            if (num_pr != null && num_pr.length() > 0) {
                postParams.append("<num_pr>");
                postParams.append(escapeXml(num_pr));
                postParams.append("</num_pr>");
            }

            if (date_pr != null && date_pr.length() > 0) {
                postParams.append("<date_pr>");
                postParams.append(date_pr);
                postParams.append("</date_pr>");
            }

            if (date_pr_start != null) {
                postParams.append("<date_pr_start>");
                postParams.append(date_pr_start);
                postParams.append("</date_pr_start>");
            }
            if (date_pr_end != null) {
                postParams.append("<date_pr_end>");
                postParams.append(date_pr_end);
                postParams.append("</date_pr_end>");
            }
            // Organ ids are written as bare value elements directly inside organ, after the number
            // and date children, not in a wrapper of their own.
            if (organs != null && organs.size() > 0) {

                for (Integer organ : organs) {
                    postParams.append("<value>");
                    postParams.append(organ);
                    postParams.append("</value>");
                }
            }

            postParams.append("</organ>");
        }
        if (keywords != null && keywords.size() > 0) {
            postParams.append("<keyword");
            // The mode attribute is written only when keyword_mode is non-empty, and its text is
            // inserted as given.
            if (keyword_mode != null && keyword_mode.length() > 0) postParams.
                    append(" mode=\"" + keyword_mode + " \"");
            postParams.append(">");

            for (Integer keyword : keywords) {
                postParams.append("<value>");
                postParams.append(keyword);
                postParams.append("</value>");
            }
            postParams.append("</keyword>");

        }

        if (countries != null && countries.size() > 0) {

            postParams.append("<country");
            if (country_mode != null && country_mode.length() > 0) postParams.
                    append(" mode=\"" + country_mode + " \"");
            postParams.append(">");

            for (Integer country : countries) {
                postParams.append("<value>");
                postParams.append(country);
                postParams.append("</value>");
            }

            postParams.append("</country>");
        }
        //nrpa
        if (r_date_start != null
                || r_date_end != null
                || r_date != null
                || r_num != null) {
            postParams.append("<nrpa>");

            if (r_num != null && r_num.length() > 0) {
                postParams.append("<r_num>");
                postParams.append(escapeXml(r_num));
                postParams.append("</r_num>");
            }

            if (r_date != null && r_date.length() > 0) {
                postParams.append("<r_date>");
                postParams.append(r_date);
                postParams.append("</r_date>");
            }
            if (r_date_start != null) {
                postParams.append("<r_date_start>");
                postParams.append(r_date_start);
                postParams.append("</r_date_start>");
            }
            if (r_date_end != null) {
                postParams.append("<r_date_end>");
                postParams.append(r_date_end);
                postParams.append("</r_date_end>");
            }
            postParams.append("</nrpa>");
        }
        if (rubrics != null && rubrics.size() > 0) {

            postParams.append("<rubrics>");

            for (Integer rubric : rubrics) {
                postParams.append("<value>");
                postParams.append(rubric);
                postParams.append("</value>");
            }
            postParams.append("</rubrics>");
        }
        if (tbds != null && tbds.size() > 0) {

            postParams.append("<tbd>");

            for (Integer tbd : tbds) {
                postParams.append("<value>");
                postParams.append(tbd);
                postParams.append("</value>");
            }
            postParams.append("</tbd>");
        }

        postParams.append("</root>");
        return postParams.toString();
    }

    public void setNorm_only(int norm_only) {
        this.norm_only = norm_only;
    }

    public void setAkt_in_force_only(int akt_in_force_only) {
        this.akt_in_force_only = akt_in_force_only;
    }

    /**
     * Setters store the list reference itself, so later changes the caller makes to that list
     * appear in the next toXml. Passing null or an empty list removes the ibase group, including
     * the constructor's default ids.
     */
    public void setBanks(ArrayList<Integer> banks) {
        this.banks = banks;
    }

    public void setAkt_text(String akt_text) {
        this.akt_text = akt_text;
    }

    public void setAkt_name(String akt_name) {
        this.akt_name = akt_name;
    }

    public void setAkts_kinds(ArrayList<Integer> akts_kinds) {
        this.akts_kinds = akts_kinds;
    }

    public void setOrgans(ArrayList<Integer> organs) {
        this.organs = organs;
    }

    public void setNum_pr(String num_pr) {
        this.num_pr = num_pr;
    }

    public void setDate_pr(String date_pr) {
        this.date_pr = date_pr;
    }

    public void setDate_pr_start(String date_pr_start) {
        this.date_pr_start = date_pr_start;
    }

    public void setDate_pr_end(String date_pr_end) {
        this.date_pr_end = date_pr_end;
    }

    public void setR_num(String r_num) {
        this.r_num = r_num;
    }

    public void setR_date(String r_date) {
        this.r_date = r_date;
    }

    public void setR_date_start(String r_date_start) {
        this.r_date_start = r_date_start;
    }

    public void setR_date_end(String r_date_end) {
        this.r_date_end = r_date_end;
    }

    public void setTbds(ArrayList<Integer> tbds) {
        this.tbds = tbds;
    }
}
