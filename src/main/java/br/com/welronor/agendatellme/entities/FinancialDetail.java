/*
 * Payment detail holding a code line, an optional URL and a message; the constructors never set
 * codeLineMessage.
 */
package br.com.welronor.agendatellme.entities;

public class FinancialDetail {
    public String codeLine;
    public String url;
    public String codeLineMessage;

    /**
     * Leaves url null.
     */
    public FinancialDetail(String codeLine){
        this(codeLine, null);
    }

    public FinancialDetail(String codeLine, String url) {
        this.codeLine = codeLine;
        this.url = url;
    }
}
