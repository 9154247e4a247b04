/*
 * Holds one company's code, description and id as a Serializable object. Gson fills it from JSON
 * keys named the same as the fields, and the getters and setters are plain.
 */
package com.cyvoria.cgg.module.myleave.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Company implements Serializable
{
    @SerializedName("companyCode")
    private String companyCode;

    @SerializedName("companyDesc")
    private String companyDesc;

    /**
     * Stays 0 when the JSON lacks companyId, since a long cannot be null.
     */
    @SerializedName("companyId")
    private long companyId;

    public String getCompanyCode()
    {
        return companyCode;
    }

    public String getCompanyDesc()
    {
        return companyDesc;
    }

    public long getCompanyId()
    {
        return companyId;
    }

    public void setCompanyCode(String companyCode)
    {
        this.companyCode = companyCode;
    }

    public void setCompanyDesc(String companyDesc)
    {
        this.companyDesc = companyDesc;
    }

    public void setCompanyId(long companyId)
    {
        this.companyId = companyId;
    }
}
