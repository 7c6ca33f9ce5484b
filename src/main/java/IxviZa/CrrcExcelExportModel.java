/*
 * Holds one export row of 43 String cells. Each field carries an ExcelProperty giving its column
 * index (0 to 42, with no gap or repeat) and a header title. The class carries ExcelRowProperty.
 * Both annotations are kept at runtime, so this metadata can be read from the class by reflection.
 * Values go in through the setters or the all-field constructor and come out through the getters.
 * No method computes, converts or checks anything, so every value, null included, is stored and
 * returned exactly as given.
 */
package IxviZa;

/**
 * No attributes are given here, so the defaults apply: titleHeight 330, height 330 and autoFitCol
 * true. To change them, add attributes on this line.
 */
@ExcelRowProperty
public class CrrcExcelExportModel {

    /**
     * The field name desc and the title "remark" differ. When matching a header title to a field,
     * search by title or index, not by field name.
     */
    @ExcelProperty(index = 0, title = "remark")
    private String desc;
    @ExcelProperty(index = 1, title = "accountCode")
    private String kmno;
    /**
     * The amount, currency and rate columns at indices 2 to 7 are plain Strings. No parsing,
     * rounding or number check happens in this class, so text such as "1,000.00" or "" passes
     * through unchanged.
     */
    @ExcelProperty(index = 2, title = "debitAmount")
    private String jfybje;
    @ExcelProperty(index = 3, title = "debitCurrency")
    private String jfje;
    @ExcelProperty(index = 4, title = "creditAmount")
    private String dfybje;
    @ExcelProperty(index = 5, title = "creditCurrency")
    private String dfje;
    @ExcelProperty(index = 6, title = "originalCurrency")
    private String ybbz;
    @ExcelProperty(index = 7, title = "exchangeRate")
    private String hlv;
    /**
     * From index 8 on, titles are literal digit strings such as "01" and "0102", not taken from
     * the field names. Edit them as exact strings, because leading zeros are part of the value.
     */
    @ExcelProperty(index = 8, title = "01")
    private String yhzh;
    @ExcelProperty(index = 9, title = "0102")
    private String yhzhhm;
    @ExcelProperty(index = 10, title = "02")
    private String bm;
    @ExcelProperty(index = 11, title = "0202")
    private String bmname;
    @ExcelProperty(index = 12, title = "03")
    private String userno;
    @ExcelProperty(index = 13, title = "0302")
    private String username;

    /**
     * Index numbering continues unbroken after the blank line above. To keep the run 0 to 42
     * gap-free, a field inserted here means renumbering every later index and moving the matching
     * constructor argument.
     */
    @ExcelProperty(index = 14, title = "04")
    private String projectno;
    @ExcelProperty(index = 15, title = "0402")
    private String projectname;
    @ExcelProperty(index = 16, title = "05")
    private String gysno;
    @ExcelProperty(index = 17, title = "0502")
    private String gysname;
    @ExcelProperty(index = 18, title = "06")
    private String ywlxno;
    @ExcelProperty(index = 19, title = "0602")
    private String ywlxname;
    /**
     * tax sits at index 20 with title "07". Unlike the fields around it, it has no paired "0702"
     * column, so the next pair starts at index 21.
     */
    @ExcelProperty(index = 20, title = "07")
    private String tax;
    @ExcelProperty(index = 21, title = "08")
    private String cggsno;
    @ExcelProperty(index = 22, title = "0802")
    private String cggsname;
    @ExcelProperty(index = 23, title = "09")
    private String syqzclxno;
    @ExcelProperty(index = 24, title = "0902")
    private String syqzclxname;
    @ExcelProperty(index = 25, title = "10")
    private String flfhsxmno;
    @ExcelProperty(index = 26, title = "1002")
    private String flfhsxmname;
    /**
     * This annotation still applies to sflxno below. Java attaches it across the blank line, so
     * sflxno is index 27 and sflxname is 28.
     */
    @ExcelProperty(index = 27, title = "11")

    private String sflxno;
    @ExcelProperty(index = 28, title = "1102")
    private String sflxname;
    @ExcelProperty(index = 29, title = "12")
    private String zqhno;
    @ExcelProperty(index = 30, title = "1202")
    private String zqhname;
    /**
     * khno and khname take indices 31 and 32 with titles "18" and "1802", ahead of the "13" pair
     * at 33. Title order does not follow index order, so locate a column by its index.
     */
    @ExcelProperty(index = 31, title = "18")
    private String khno;
    @ExcelProperty(index = 32, title = "1802")
    private String khname;
    @ExcelProperty(index = 33, title = "13")
    private String zclxno;
    @ExcelProperty(index = 34, title = "1302")
    private String zclxname;
    @ExcelProperty(index = 35, title = "14")
    private String pzno;
    @ExcelProperty(index = 36, title = "1402")
    private String pzname;
    @ExcelProperty(index = 37, title = "15")
    private String lhno;
    @ExcelProperty(index = 38, title = "1502")
    private String lhname;
    @ExcelProperty(index = 39, title = "16")
    private String fhno;
    @ExcelProperty(index = 40, title = "1602")
    private String fhname;
    @ExcelProperty(index = 41, title = "17")
    private String cwhno;
    /**
     * cwhname is the last field, index 42, which makes 43 annotated fields. A new column appended
     * after it would take index 43.
     */
    @ExcelProperty(index = 42, title = "1702")
    private String cwhname;

    /**
     * The accessors from here down are plain field reads and writes. There is no copy, trim,
     * default or null check, so a null passed to a setter comes back as null from the getter.
     */
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getKmno() {
        return kmno;
    }

    public void setKmno(String kmno) {
        this.kmno = kmno;
    }

    public String getJfybje() {
        return jfybje;
    }

    public void setJfybje(String jfybje) {
        this.jfybje = jfybje;
    }

    public String getJfje() {
        return jfje;
    }

    public void setJfje(String jfje) {
        this.jfje = jfje;
    }

    public String getDfybje() {
        return dfybje;
    }

    public void setDfybje(String dfybje) {
        this.dfybje = dfybje;
    }

    public String getDfje() {
        return dfje;
    }

    public void setDfje(String dfje) {
        this.dfje = dfje;
    }

    public String getYbbz() {
        return ybbz;
    }

    public void setYbbz(String ybbz) {
        this.ybbz = ybbz;
    }

    public String getHlv() {
        return hlv;
    }

    public void setHlv(String hlv) {
        this.hlv = hlv;
    }

    public String getYhzh() {
        return yhzh;
    }

    public void setYhzh(String yhzh) {
        this.yhzh = yhzh;
    }

    public String getYhzhhm() {
        return yhzhhm;
    }

    public void setYhzhhm(String yhzhhm) {
        this.yhzhhm = yhzhhm;
    }

    public String getBm() {
        return bm;
    }

    public void setBm(String bm) {
        this.bm = bm;
    }

    public String getBmname() {
        return bmname;
    }

    public void setBmname(String bmname) {
        this.bmname = bmname;
    }

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProjectno() {
        return projectno;
    }

    public void setProjectno(String projectno) {
        this.projectno = projectno;
    }

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }

    public String getGysno() {
        return gysno;
    }

    public void setGysno(String gysno) {
        this.gysno = gysno;
    }

    public String getGysname() {
        return gysname;
    }

    public void setGysname(String gysname) {
        this.gysname = gysname;
    }

    public String getYwlxno() {
        return ywlxno;
    }

    public void setYwlxno(String ywlxno) {
        this.ywlxno = ywlxno;
    }

    public String getYwlxname() {
        return ywlxname;
    }

    public void setYwlxname(String ywlxname) {
        this.ywlxname = ywlxname;
    }

    /**
     * getTax returns the raw text of the index 20 column. Nothing here derives it from the amount
     * columns.
     */
    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getCggsno() {
        return cggsno;
    }

    public void setCggsno(String cggsno) {
        this.cggsno = cggsno;
    }

    public String getCggsname() {
        return cggsname;
    }

    public void setCggsname(String cggsname) {
        this.cggsname = cggsname;
    }

    public String getSyqzclxno() {
        return syqzclxno;
    }

    public void setSyqzclxno(String syqzclxno) {
        this.syqzclxno = syqzclxno;
    }

    public String getSyqzclxname() {
        return syqzclxname;
    }

    public void setSyqzclxname(String syqzclxname) {
        this.syqzclxname = syqzclxname;
    }

    public String getFlfhsxmno() {
        return flfhsxmno;
    }

    public void setFlfhsxmno(String flfhsxmno) {
        this.flfhsxmno = flfhsxmno;
    }

    public String getFlfhsxmname() {
        return flfhsxmname;
    }

    public void setFlfhsxmname(String flfhsxmname) {
        this.flfhsxmname = flfhsxmname;
    }

    public String getSflxno() {
        return sflxno;
    }

    public void setSflxno(String sflxno) {
        this.sflxno = sflxno;
    }

    public String getSflxname() {
        return sflxname;
    }

    public void setSflxname(String sflxname) {
        this.sflxname = sflxname;
    }

    public String getZqhno() {
        return zqhno;
    }

    public void setZqhno(String zqhno) {
        this.zqhno = zqhno;
    }

    public String getZqhname() {
        return zqhname;
    }

    public void setZqhname(String zqhname) {
        this.zqhname = zqhname;
    }

    public String getKhno() {
        return khno;
    }

    public void setKhno(String khno) {
        this.khno = khno;
    }

    public String getKhname() {
        return khname;
    }

    public void setKhname(String khname) {
        this.khname = khname;
    }

    public String getZclxno() {
        return zclxno;
    }

    public void setZclxno(String zclxno) {
        this.zclxno = zclxno;
    }

    public String getZclxname() {
        return zclxname;
    }

    public void setZclxname(String zclxname) {
        this.zclxname = zclxname;
    }

    public String getPzno() {
        return pzno;
    }

    public void setPzno(String pzno) {
        this.pzno = pzno;
    }

    public String getPzname() {
        return pzname;
    }

    public void setPzname(String pzname) {
        this.pzname = pzname;
    }

    public String getLhno() {
        return lhno;
    }

    public void setLhno(String lhno) {
        this.lhno = lhno;
    }

    public String getLhname() {
        return lhname;
    }

    public void setLhname(String lhname) {
        this.lhname = lhname;
    }

    public String getFhno() {
        return fhno;
    }

    public void setFhno(String fhno) {
        this.fhno = fhno;
    }

    public String getFhname() {
        return fhname;
    }

    public void setFhname(String fhname) {
        this.fhname = fhname;
    }

    public String getCwhno() {
        return cwhno;
    }

    public void setCwhno(String cwhno) {
        this.cwhno = cwhno;
    }

    public String getCwhname() {
        return cwhname;
    }

    public void setCwhname(String cwhname) {
        this.cwhname = cwhname;
    }

    /**
     * Argument k is stored in the field annotated with index k: desc is 0, tax is 20 and cwhname
     * is 42. A caller passing values in column order therefore fills the right cells. With 43
     * String parameters of the same type, the compiler cannot detect two swapped arguments, so
     * keep this order in step with the indices.
     */
    public CrrcExcelExportModel(String desc, String kmno, String jfybje, String jfje, String dfybje, String dfje, String ybbz, String hlv, String yhzh, String yhzhhm, String bm, String bmname, String userno, String username, String projectno, String projectname, String gysno, String gysname, String ywlxno, String ywlxname, String tax, String cggsno, String cggsname, String syqzclxno, String syqzclxname, String flfhsxmno, String flfhsxmname, String sflxno, String sflxname, String zqhno, String zqhname, String khno, String khname, String zclxno, String zclxname, String pzno, String pzname, String lhno, String lhname, String fhno, String fhname, String cwhno, String cwhname) {
        this.desc = desc;
        this.kmno = kmno;
        this.jfybje = jfybje;
        this.jfje = jfje;
        this.dfybje = dfybje;
        this.dfje = dfje;
        this.ybbz = ybbz;
        this.hlv = hlv;
        this.yhzh = yhzh;
        this.yhzhhm = yhzhhm;
        this.bm = bm;
        this.bmname = bmname;
        this.userno = userno;
        this.username = username;
        this.projectno = projectno;
        this.projectname = projectname;
        this.gysno = gysno;
        this.gysname = gysname;
        this.ywlxno = ywlxno;
        this.ywlxname = ywlxname;
        this.tax = tax;
        this.cggsno = cggsno;
        this.cggsname = cggsname;
        this.syqzclxno = syqzclxno;
        this.syqzclxname = syqzclxname;
        this.flfhsxmno = flfhsxmno;
        this.flfhsxmname = flfhsxmname;
        this.sflxno = sflxno;
        this.sflxname = sflxname;
        this.zqhno = zqhno;
        this.zqhname = zqhname;
        this.khno = khno;
        this.khname = khname;
        this.zclxno = zclxno;
        this.zclxname = zclxname;
        this.pzno = pzno;
        this.pzname = pzname;
        this.lhno = lhno;
        this.lhname = lhname;
        this.fhno = fhno;
        this.fhname = fhname;
        this.cwhno = cwhno;
        this.cwhname = cwhname;
    }

    /**
     * Declaring the 43-argument constructor removes Java's implicit no-argument constructor. This
     * explicit empty one lets an instance be created with every field null and then filled through
     * the setters.
     */
    public CrrcExcelExportModel() {
    }
}
