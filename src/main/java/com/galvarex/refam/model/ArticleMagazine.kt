/*
 * Holds one magazine article's metadata and HTML content as mutable fields, and lets it pass
 * between Android components as a Parcelable. writeToParcel flattens the fields in a fixed order.
 * The Parcel constructor, reached through CREATOR, reads them back in that same order, so the two
 * sequences must be changed together. Two sets of accessors, camelCase and lowercase, read and
 * write the same private fields.
 */
package com.galvarex.refam.model

import android.os.Parcel
import android.os.Parcelable

/**
 * id defaults to 0, while every String field has no default and must be passed, though null is
 * allowed.
 */
class ArticleMagazine(
    private var id: Int = 0,
    private var title: String?,
    private var date: String? ,
    private var status: String?,
    private var updatedAt: String?,

    private var htmlFile: String?,
    private var coverPage: String?,
    private var category: String?,
    private var page : String?,
    private var magazineId : String?,
    private var html : String?

): Parcelable {


    /**
     * The arguments are named, so they map to fields by name, but Kotlin evaluates them top to
     * bottom. That makes the read order id, title, updatedAt, date, status, htmlFile and on to
     * html. This differs from the primary constructor's order but matches writeToParcel.
     */
    constructor(parcel: Parcel): this(
        id = parcel.readInt(),
        title = parcel.readString(),
        updatedAt = parcel.readString(),
        date = parcel.readString(),
        status = parcel.readString(),

        htmlFile = parcel.readString(),
        coverPage = parcel.readString(),
        category = parcel.readString(),
        page = parcel.readString(),
        magazineId = parcel.readString(),
        html = parcel.readString()



    )

    fun getDate(): String? {
        return date
    }

    fun getId(): Int {
        return id
    }

    fun getStatus(): String? {
        return status
    }

    fun getTitle(): String? {
        return title
    }

    fun getUpdatedAt(): String? {
        return updatedAt
    }

    fun setDate(date: String?) {
        this.date = date
    }

    fun setId(id: Int) {
        this.id = id
    }

    fun setStatus(status: String?) {
        this.status = status
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setUpdatedAt(updatedAt: String?) {
        this.updatedAt = updatedAt
    }

    fun getCategory(): String? {
        return category
    }

    fun getCoverPage(): String? {
        return coverPage
    }

    fun getHtmlFile(): String? {
        return htmlFile
    }

    fun getPage(): String? {
        return page
    }

    fun setCategory(category: String?) {
        this.category = category
    }

    fun setCoverPage(coverPage: String?) {
        this.coverPage = coverPage
    }
    fun setHtmlFile(htmlFile : String?){
        this.htmlFile = htmlFile
    }
    fun setPage(page : String?){
        this.page = page
    }

    fun getHtml(): String? {
        return html;
    }

    fun getMagazineId(): String? {
        return magazineId;
    }
    fun setHtml(html:String?){
        this.html = html
    }
    fun setMagazineId(magazineId:String?){
        this.magazineId = magazineId
    }

    /**
     * Writes id as an Int and then ten nullable strings; writeString accepts null, so a null field
     * is read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(id)
            writeString(title)
            writeString(updatedAt)
            writeString(date)
            writeString(status)
            writeString(htmlFile)
            writeString(coverPage)
            writeString(category)
            writeString(page)
            writeString(magazineId)
            writeString(html)
        }
    }

    /**
     * Returns 0 because no field is a file descriptor or other special object.
     */
    override fun describeContents(): Int{
        return 0
    }

    /**
     * These lowercase accessors work on the same fields as the camelCase ones above; the String
     * setters here take non-null values, except setupdatedAt.
     */
    fun getid():Int {
        return id
    }
    fun setid( id:Int ){
        this.id = id
    }

    fun gettitle(): String? {
        return title
    }

    fun settitle( title:String ){
        this.title = title
    }

    fun geupdatedAt(): String? {
        return updatedAt
    }

    fun setupdatedAt( updatedAt:String? ){
        this.updatedAt = updatedAt
    }

    fun getdate(): String? {
        return date
    }

    fun setdate( date:String ){
        this.date = date
    }

    fun getstatus(): String? {
        return status
    }

    fun setstatus( status:String ){
        this.status = status
    }

    fun gethtmlFile(): String? {
        return htmlFile
    }

    fun sethtmlFile( htmlFile:String ){
        this.htmlFile = htmlFile
    }

    fun getcoverPage(): String? {
        return coverPage
    }

    fun setcoverPage( coverPage:String ){
        this.coverPage = coverPage
    }

    fun getcategory(): String? {
        return category
    }

    fun setcategory( category:String ){
        this.category = category
    }

    fun getpage(): String? {
        return page
    }

    fun setpage( page:String ){
        this.page = page
    }

    fun getmagazineId(): String? {
        return magazineId
    }

    fun setmagazineId( magazineId:String ){
        this.magazineId = magazineId
    }

    fun gethtml(): String? {
        return html
    }

    fun sethtml( html:String ){
        this.html = html
    }

    // Creator used to rebuild instances from a Parcel
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Parcel looks up by that name when
         * unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ArticleMagazine> = object : Parcelable.Creator<ArticleMagazine> {
            override fun createFromParcel(parcel: Parcel): ArticleMagazine {
                return ArticleMagazine(parcel)
            }

            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<ArticleMagazine?> {
                return arrayOfNulls(size)
            }
        }
    }

}
