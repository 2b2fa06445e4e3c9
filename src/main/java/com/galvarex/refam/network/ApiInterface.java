/*
 * Declares the Retrofit calls the app makes, each returning a Call that the caller enqueues or
 * executes. Relative paths join the Retrofit base URL, and each {id} segment takes the annotated
 * argument. Bodies marked @Body are serialized by the client's converter, and answers are parsed
 * into the named models. downloadFileByUrl instead takes a whole URL and streams the raw body, so
 * large files need not fit in memory.
 */
package com.galvarex.refam.network;

import com.galvarex.refam.model.Albums;
import com.galvarex.refam.model.ArrayBenefitCupon;
import com.galvarex.refam.model.ArrayGallery;
import com.galvarex.refam.model.ChangePwdReqRes;
import com.galvarex.refam.model.HtmlArticles;
import com.galvarex.refam.model.HtmlMedia;
import com.galvarex.refam.model.Magazine;
import com.galvarex.refam.model.MagazinePrincipal;
import com.galvarex.refam.model.MagazinesFound;
import com.galvarex.refam.model.MediasGallery;
import com.galvarex.refam.model.PdfMagazine;
import com.galvarex.refam.model.TokenUpdate;
import com.galvarex.refam.model.User;
import com.galvarex.refam.model.UserResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The server's calls, relative to ApiClient.BASE_URL.
 */
public interface ApiInterface {

    /**
     * The platform value travels as a header, not inside the user body.
     */
    @POST("auth/signin")
    Call<UserResponse> signin(@Body User user, @Header("platform") String platform);

    @POST("auth/signup")
    Call<UserResponse> signup(@Body User user);

    @PUT("user/modify")
    Call<UserResponse> modifyUser(@Body User user);

    @POST("auth/changePwdRequest")
    Call<ChangePwdReqRes> changePwdRequest(@Body UserResponse user);

    @POST("user/updateTokenOS")
    Call<UserResponse> updateTokenOS(@Body TokenUpdate tokenUpdate);

    @GET("magazine/last")
    Call<MagazinesFound> getLast();

    /**
     * Year and month go as query strings exactly as typed, e.g. ?year=2020&month=5.
     */
    @GET("magazine/getByDate")
    Call<MagazinesFound> getByDate(@Query("year") String anio, @Query("month") String mes);

    @GET("magazine/lastMag")
    Call<MagazinePrincipal> getLastMag();

    @GET("magazine/sargentoCartoon")
    Call<List<Magazine>> getSargentoCartoon();

    @GET("magazine/allPdf")
    Call<PdfMagazine> getAllPdfMagazine();

    @GET("magazine/{id}/articles")
    Call<HtmlArticles> getMagazineArticles(@Path("id") int idMagazine);

    /**
     * Answers with the pages and media that the offline magazine download walks through.
     */
    @GET("magazine/{id}/pages")
    Call<HtmlMedia> getMagazineMedia(@Path("id") int idMagazine);

    @GET("gallery/albums")
    Call<ArrayList<Albums>> getAllAlbums();

    @GET("gallery/albums/{id}")
    Call<MediasGallery> getDetalleAlbum(@Path("id") String id);

    @GET("gallery/images")
    Call<ArrayGallery> getAllImeges();

    @GET("cupons")
    Call<ArrayBenefitCupon> getAllBenefitCupons();

    /**
     * Multipart: the request is one part named supportRequest, and the image a separate part that
     * carries its own name.
     */
    @Multipart
    @POST("support/request")
    Call<UserResponse> sendProblemToSupport(@Part("supportRequest") RequestBody supportRequest,
                                            @Part MultipartBody.Part image);

    @Streaming
    @GET
    Call<ResponseBody> downloadFileByUrl(@Url String fileUrl);
}
