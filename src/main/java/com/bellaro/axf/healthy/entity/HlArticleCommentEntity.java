/*
 * Serializable holder for one comment on a health-management article, with an int field and three
 * String fields (comment time and comment text among them), each read and written through a plain
 * getter and setter that does no checking or conversion.
 */
package com.bellaro.axf.healthy.entity;

import java.io.Serializable;

/**
 * 健康管理文章详情评论Entity
 *
 */
public class HlArticleCommentEntity implements Serializable
{
    /**
     * As a primitive int this reads as 0 until its setter runs, while the three String fields read
     * as null.
     */
    private int hl_a_c_i_tu;

    private String hl_a_c_i_name;

    // 评论时间
    private String hl_a_c_i_date;

    // 评论信息
    private String hl_a_c_i_depict;

    public int getHl_a_c_i_tu()
    {
        return hl_a_c_i_tu;
    }

    public void setHl_a_c_i_tu(int hl_a_c_i_tu)
    {
        this.hl_a_c_i_tu = hl_a_c_i_tu;
    }

    public String getHl_a_c_i_name()
    {
        return hl_a_c_i_name;
    }

    public void setHl_a_c_i_name(String hl_a_c_i_name)
    {
        this.hl_a_c_i_name = hl_a_c_i_name;
    }

    public String getHl_a_c_i_date()
    {
        return hl_a_c_i_date;
    }

    public void setHl_a_c_i_date(String hl_a_c_i_date)
    {
        this.hl_a_c_i_date = hl_a_c_i_date;
    }

    public String getHl_a_c_i_depict()
    {
        return hl_a_c_i_depict;
    }

    public void setHl_a_c_i_depict(String hl_a_c_i_depict)
    {
        this.hl_a_c_i_depict = hl_a_c_i_depict;
    }


}
