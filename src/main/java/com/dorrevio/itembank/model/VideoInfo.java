/*
 * Holds one course or video record as strings plus one int. Most getters return their field
 * unchanged, but three build display text. getDomain appends the lesson-count word, and
 * getMetakeywords appends a sign-up suffix. getDomain_dir turns "0" into the free label and any
 * other value into an amount with the yuan unit. Fields given a "" default return an empty string
 * rather than null until set, while the rest start as null.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;

public class VideoInfo implements Serializable {

    private String id;
    private String aid;      // 文章id
    private String rid;      // 文章所属专目id
    private String fid;      // 所属子专目id
    private String uid;      // 所属用户id
    private String mvurl;    // 视频地址key
    private String videoid;  // 视频服务id
    private String imageurl = "";   // 图片地址
    private String price = "";      // 视频价格
    private String live_date = ""; // 直播开课时间
    private String title = "";      // 文章标题
    private String mid;      // 所属模型id
    private String fname;   // 所属子专题名称
    /**
     * pages is a String flag, and this class does no parsing or checking of it.
     */
    private String pages;   // 是否分页
    private String posttime; // 发表时间
    private String username; // 作者名称
    private String author = "";  // 文章作者
    private String edittime; // 编辑时间
    private String name = "";        // 专题名称
    private String logo = "";       // 专题封面
    /**
     * lacalUrl is the only int field, so it starts at 0 rather than null.
     */
    private int lacalUrl;
    private String description = "";
    private String descrip = "";
    private String metakeywords = "";
    private String list_html;
    private String bencandy_html;
    private String fragments = "";
    private String width;   // 视频宽度
    private String height; // 视频高度
    private String domain; // 课时数
    private String jumpurl; // 视频跳转url
    /**
     * domain_dir has no default, and getDomain_dir calls equals on it, so that getter expects a
     * non-null value.
     */
    private String domain_dir ;   // 视频价格(视频直播)
    private String wxnum;//微信号
    private String wxurl;//二维码
    private String live_begin;
    private String live_end;
    private String iconk;

    public String getAid() {
        return aid;
    }

    public String getAuthor() {
        return author;
    }

    public String getBencandy_html() {
        return bencandy_html;
    }

    public String getDescrip() {
        return descrip;
    }

    public String getDescription() {
        return description;
    }

    public String getDomain() {
        // Appends the lesson-count word to the raw value, so "12" gives "12课时". String
        // concatenation turns an unset domain into "null课时".
        return domain+"课时";
    }

    public String getDomain_dir() {
        // The comparison is exact text equality, so "0" gives "免费". Values such as "0.0" or " 0"
        // fall through to the else branch, giving for example "0.0元".
        if(domain_dir.equals("0")){
            return "免费";
        }else{
            // For example, "199" becomes "199元".
            return domain_dir+"元";
        }
    }

    public String getEdittime() {
        return edittime;
    }

    public String getFid() {
        return fid;
    }

    public String getFname() {
        return fname;
    }

    public String getFragments() {
        return fragments;
    }

    public String getHeight() {
        return height;
    }

    public String getIconk() {
        return iconk;
    }

    public String getId() {
        return id;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getJumpurl() {
        return jumpurl;
    }

    public int getLacalUrl() {
        return lacalUrl;
    }

    public String getList_html() {
        return list_html;
    }

    public String getLive_begin() {
        // live_begin and live_end are plain strings with no time parsing. Unlike live_date, which
        // starts as "", both start as null.
        return live_begin;
    }

    public String getLive_date() {
        return live_date;
    }

    public String getLive_end() {
        return live_end;
    }

    public String getLogo() {
        return logo;
    }

    public String getMetakeywords() {
        // Appends the sign-up suffix, so "35" gives "35人报名". Because metakeywords starts as "", an
        // unset value gives just "人报名".
        return metakeywords+"人报名";
    }

    public String getMid() {
        return mid;
    }

    public String getMvurl() {
        return mvurl;
    }

    public String getName() {
        return name;
    }

    public String getPages() {
        return pages;
    }

    public String getPosttime() {
        return posttime;
    }

    public String getPrice() {
        // Returns price raw, without the unit that getDomain_dir adds.
        return price;
    }

    public String getRid() {
        return rid;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getVideoid() {
        return videoid;
    }

    public String getWidth() {
        return width;
    }

    public String getWxnum() {
        return wxnum;
    }

    public String getWxurl() {
        return wxurl;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBencandy_html(String bencandy_html) {
        this.bencandy_html = bencandy_html;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setDomain_dir(String domain_dir) {
        this.domain_dir = domain_dir;
    }

    public void setEdittime(String edittime) {
        this.edittime = edittime;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setFragments(String fragments) {
        this.fragments = fragments;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setIconk(String iconk) {
        this.iconk = iconk;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setJumpurl(String jumpurl) {
        this.jumpurl = jumpurl;
    }

    public void setLacalUrl(int lacalUrl) {
        this.lacalUrl = lacalUrl;
    }

    public void setList_html(String list_html) {
        this.list_html = list_html;
    }

    public void setLive_begin(String live_begin) {
        this.live_begin = live_begin;
    }

    public void setLive_date(String live_date) {
        this.live_date = live_date;
    }

    public void setLive_end(String live_end) {
        this.live_end = live_end;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMetakeywords(String metakeywords) {
        this.metakeywords = metakeywords;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMvurl(String mvurl) {
        this.mvurl = mvurl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public void setPosttime(String posttime) {
        this.posttime = posttime;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setWxnum(String wxnum) {
        this.wxnum = wxnum;
    }

    public void setWxurl(String wxurl) {
        this.wxurl = wxurl;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so domain, domain_dir and metakeywords appear without the
        // suffixes their getters add. live_begin and live_end are left out.
        return "VideoInfo{" +
                "id='" + id + '\'' +
                ", aid='" + aid + '\'' +
                ", rid='" + rid + '\'' +
                ", fid='" + fid + '\'' +
                ", uid='" + uid + '\'' +
                ", mvurl='" + mvurl + '\'' +
                ", videoid='" + videoid + '\'' +
                ", imageurl='" + imageurl + '\'' +
                ", price='" + price + '\'' +
                ", live_date='" + live_date + '\'' +
                ", title='" + title + '\'' +
                ", mid='" + mid + '\'' +
                ", fname='" + fname + '\'' +
                ", pages='" + pages + '\'' +
                ", posttime='" + posttime + '\'' +
                ", username='" + username + '\'' +
                ", author='" + author + '\'' +
                ", edittime='" + edittime + '\'' +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", lacalUrl=" + lacalUrl +
                ", description='" + description + '\'' +
                ", descrip='" + descrip + '\'' +
                ", metakeywords='" + metakeywords + '\'' +
                ", list_html='" + list_html + '\'' +
                ", bencandy_html='" + bencandy_html + '\'' +
                ", fragments='" + fragments + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", domain='" + domain + '\'' +
                ", jumpurl='" + jumpurl + '\'' +
                ", domain_dir='" + domain_dir + '\'' +
                ", wxnum='" + wxnum + '\'' +
                ", wxurl='" + wxurl + '\'' +
                ", iconk='" + iconk + '\'' +
                '}';
    }
}
