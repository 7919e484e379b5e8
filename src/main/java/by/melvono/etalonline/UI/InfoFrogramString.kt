/*
 * Holds a fixed HTML page that describes a legal information system and lists its data banks, and
 * hands it out unchanged through a property and a getter.
 */
package by.melvono.etalonline.UI

class InfoFrogramString {
    /**
     * Raw string with no trimIndent call, so the leading newline and every indentation space stay
     * in the value; the inline CSS sets blue 15px Arial text and hides list bullets.
     */
    val infoText = """
            <html>
            <head>
             <meta http-equiv="Content-Type" content="text/html; charset=utf-8">
            <title></title>
             <style type="text/css">
               p.p1 {margin: 0.0px 0.0px 0.0px 0.0px; font: 15.0px 'Arial'; color: #0080C9}
               li.li1 {margin: 0.0px 0.0px 0.0px 0.0px; font: 15.0px 'Arial'; color: #0080C9}
           span.s1 {font-kerning: none; background-color: #ffffff}
           ul.ul1 {list-style-type: none}
             </style>
        </head>
        <body>
        <p class="p1">
        <span class="s1">ИПС "ЭТАЛОН-ONLINE" - официальный источник правовой информации. Система разработана Национальным центром правовой информации.</span></p>
        <p class="p1">
 <span class="s1">Для удобства работы массив документов структурирован в банках данных: </span></p>
        <ul class="ul1">
          <li class="li1"><span class="s1">Законодательство Республики Беларусь</span></li>
          <li class="li1"><span class="s1">Решения органов местного управления и самоуправления</span></li>
          <li class="li1"><span class="s1">Международные договоры</span></li>
          <li class="li1"><span class="s1">Судебная практика</span></li>
          <li class="li1"><span class="s1">Правоприменительная практика</span></li>
          <li class="li1"><span class="s1">Формы документов</span></li>
        </ul>
        </body>
        </html>
       """

    /**
     * Returns infoText as is, so it gives the same text as reading the property directly.
     */
    fun returnText(): String {
        return infoText
    }
}
