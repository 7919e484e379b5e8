/*
 * Maps one DB element: its Num attribute and its text body. toString ends with a newline so that
 * DBs prints one entry per line.
 */
package by.melvono.etalonline.API;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "DB")
public class DB_Entry {

    @Attribute(name = "Num")
    protected String Num;

    @Text protected String docsInDB;

    @Override
    public String toString() {
        return "DB_Entry{" +
                "Num='" + Num + '\'' +
                ", docsInDB='" + docsInDB + '\'' +
                '}' + '\n';
    }
}
