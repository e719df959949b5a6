/*
 * Holds six independent strings named base, upload, ticket, create, query and delete, each with a
 * getter and a setter and no checks or defaults. No method here combines base with any of the
 * others.
 */
package com.eldenia.app.generated.JvdUserCenter.DPOS;

public class DposServiceExtendedConfigDto {
    private String base;
    private String upload;
    private String ticket;
    private String create;
    private String query;

    public String getBase() {
        return base;
    }

    public void setBase(String value) {
        this.base = value;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String value) {
        this.upload = value;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String value) {
        this.ticket = value;
    }

    public String getCreate() {
        return create;
    }

    public void setCreate(String value) {
        this.create = value;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String value) {
        this.query = value;
    }

    /**
     * delete is declared after the accessors, but it is an ordinary private field like the other
     * five and starts null until setDelete runs.
     */
    private String delete;

    public String getDelete() {
        return delete;
    }

    public void setDelete(String value) {
        this.delete = value;
    }

}
