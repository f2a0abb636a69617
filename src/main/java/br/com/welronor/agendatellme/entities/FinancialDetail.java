package br.com.welronor.agendatellme.entities;

public class FinancialDetail {
    public String codeLine;
    public String url;
    public String codeLineMessage;

    /**
     * Builds a detail with no url.
     */
    public FinancialDetail(String codeBar){
        this(codeBar, null);
    }

    public FinancialDetail(String codeBar, String url) {
        this.codeLine = codeBar;
        this.url = url;
    }
}
