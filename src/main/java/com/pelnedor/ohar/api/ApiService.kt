/*
 * Declares the app's HTTP endpoints as a Retrofit interface whose suspend functions must be called
 * from a coroutine. Retrofit generates the implementation: @Path values fill the URL template,
 * @Query values become query parameters, and @Body objects are serialized by whatever converter
 * the Retrofit instance is built with. Functions that return a body type throw on a non-2xx
 * status. The one that returns Response leaves status handling to the caller.
 */
package com.pelnedor.ohar.api

import com.pelnedor.ohar.objectmodels.InjectorData
import com.pelnedor.ohar.objectmodels.SalesmanInfoDto
import com.pelnedor.ohar.objectmodels.SparePart
import com.pelnedor.ohar.objectmodels.SparePartsPageDto
import com.pelnedor.ohar.objectmodels.System.SoftwareVersion
import com.pelnedor.ohar.objectmodels.auth.AuthTokensDto
import com.pelnedor.ohar.objectmodels.auth.PhoneAuthCodeRequestDto
import com.pelnedor.ohar.objectmodels.auth.PhoneAuthCodeVerificationDto
import com.pelnedor.ohar.objectmodels.auth.RegistryUserInfoDto
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramItemDto
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramLookupsDto
import com.pelnedor.ohar.objectmodels.firmwares.PinoutItemDto
import com.pelnedor.ohar.objectmodels.firmwares.PinoutLookupsDto
import com.pelnedor.ohar.objectmodels.injectorchanges.CreatedProposedChangeDto
import com.pelnedor.ohar.objectmodels.injectorchanges.ProposedChangeDto
import java.util.UUID
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * Only the status matters here, so a failed request shows up as isSuccessful being false
     * rather than as an exception, and callers must check it themselves.
     */
    @POST("api/v0/registry/auth/code/request")
    suspend fun requestPhoneAuthCode(@Body request: PhoneAuthCodeRequestDto): Response<Void>

    /**
     * This is the step after requestPhoneAuthCode: the verification DTO is posted and the server's
     * tokens come back directly as an AuthTokensDto.
     */
    @POST("api/v0/registry/auth/code/validation")
    suspend fun verifyPhoneAuthCode(@Body request: PhoneAuthCodeVerificationDto): AuthTokensDto

    /**
     * The same AuthTokensDto type goes in and comes out, so a refreshed result can be passed to
     * the next refresh as it is.
     */
    @POST("api/v0/registry/oauth/token/tokens/refresh")
    suspend fun refreshTokens(@Body tokens: AuthTokensDto): AuthTokensDto

    @GET("api/v0/registry/users")
    suspend fun getRegistryUserInfo(): RegistryUserInfoDto

    /**
     * The response body is a bare JSON number, read straight into a Double.
     */
    @GET("api/v0/ohar/wallet/account/balance")
    suspend fun getWalletBalance(): Double

    /**
     * Retrofit URL-encodes producer into the path segment, so spaces or slashes in it are escaped
     * rather than adding path levels.
     */
    @GET("api/v0/ohar/injectors/{producer}/numbers")
    suspend fun getInjectorNumbers(@Path("producer") producer: String): List<String>

    @GET("api/v0/ohar/injectors/titles/list")
    suspend fun getFieldTitles(@Query("injectorProducer") producer: String): List<String>

    /**
     * producer fills the path and number goes into the injectorNumber query, and both are
     * required.
     */
    @GET("api/v0/ohar/injectors/{producer}")
    suspend fun getInjectorData(
        @Path("producer") producer: String,
        @Query("injectorNumber") number: String
    ): InjectorData

    /**
     * The body is a JSON object that maps string keys to integer counts.
     */
    @GET("api/v0/ohar/injectors/{producer}/counts")
    suspend fun getInjectorsCounts(@Path("producer") producer: String): Map<String, Int>

    /**
     * index is sent as decimal text next to the data string, for example index 3 becomes index=3.
     */
    @GET("api/v0/ohar/injectors/{producer}/replaceable/field")
    suspend fun getReplaceableInjectorsByField(
        @Path("producer") producer: String,
        @Query("data") data: String,
        @Query("index") index: Int
    ): List<String>

    /**
     * The dotted query names are sent literally, for example skip 100 and take 100 give
     * SkipTakeFilter.Skip=100&SkipTakeFilter.Take=100. A null salesmanId leaves that parameter out
     * of the URL.
     */
    @GET("api/v0/ohar/spareparts/list")
    suspend fun getSparePartsList(
        @Query("SkipTakeFilter.Skip") skip: Int = 0,
        @Query("SkipTakeFilter.Take") take: Int = 100,
        @Query("SalesmanId") salesmanId: String? = null
    ): List<SparePart>

    /**
     * This uses the same filter as getSparePartsList, but with a default page size of 50 and a
     * page DTO instead of a bare list, so the third page is skip 100 with take 50.
     */
    @GET("api/v0/ohar/spareparts/list/page")
    suspend fun getSparePartsPage(
        @Query("SkipTakeFilter.Skip") skip: Int = 0,
        @Query("SkipTakeFilter.Take") take: Int = 50,
        @Query("SalesmanId") salesmanId: String? = null
    ): SparePartsPageDto

    @GET("api/v0/ohar/spareparts/vendor")
    suspend fun getSparePartsByVendor(
        @Query("vendorCode") vendorCode: String
    ): List<SparePart>

    /**
     * The body is a JSON array of booleans, decoded to Array<Boolean>.
     */
    @GET("api/v0/ohar/spareparts/accessibility")
    suspend fun getInjectorAccessibility(
        @Query("injectorProducer") producer: String,
        @Query("injectorNumber") number: String
    ): Array<Boolean>

    @GET("api/v0/ohar/software/version")
    suspend fun getSoftwareVersion(@Query("softwareName") softwareName: String): SoftwareVersion

    /**
     * The UUID is sent as its toString form, the standard hyphenated text.
     */
    @GET("api/v0/ohar/salesmans/info/public")
    suspend fun getSalesmanPublicInfo(@Query("salesmanId") salesmanId: UUID): SalesmanInfoDto

    @GET("api/v0/ohar/injectors/fieldchanges/offers")
    suspend fun getInjectorFieldChangeOffers(
        @Query("injectorDataFieldId") injectorDataFieldId: String
    ): List<ProposedChangeDto>

    /**
     * Returns the created change in the same ProposedChangeDto shape that
     * getInjectorFieldChangeOffers lists.
     */
    @POST("api/v0/ohar/injectors/fieldchanges")
    suspend fun createInjectorFieldChange(@Body request: CreatedProposedChangeDto): ProposedChangeDto

    /**
     * Every filter defaults to null and Retrofit omits null query values, so a bare call sends
     * only skip=0&take=50. Paging uses lowercase skip and take here, unlike the SkipTakeFilter
     * names used for spare parts.
     */
    @GET("api/v0/firmwares/oscillograms")
    suspend fun getOscillograms(
        @Query("Brand") brand: String? = null,
        @Query("Model") model: String? = null,
        @Query("Engine") engine: String? = null,
        @Query("EcuNumber") ecuNumber: String? = null,
        @Query("search") search: String? = null,
        @Query("skip") skip: Int = 0,
        @Query("take") take: Int = 50
    ): List<OscillogramItemDto>

    /**
     * id is a plain string path segment, URL-encoded by Retrofit.
     */
    @GET("api/v0/firmwares/oscillograms/{id}")
    suspend fun getOscillogram(@Path("id") id: String): OscillogramItemDto

    @GET("api/v0/firmwares/lookups/oscillograms")
    suspend fun getOscillogramLookups(): OscillogramLookupsDto

    /**
     * This follows the same pattern as getOscillograms: null filters are omitted, and paging uses
     * skip and take, which default to 0 and 50.
     */
    @GET("api/v0/firmwares/pinouts")
    suspend fun getPinouts(
        @Query("Brand") brand: String? = null,
        @Query("EcuVendor") ecuVendor: String? = null,
        @Query("SchemeType") schemeType: String? = null,
        @Query("EcuNumber") ecuNumber: String? = null,
        @Query("PinoutType") pinoutType: String? = null,
        @Query("search") search: String? = null,
        @Query("skip") skip: Int = 0,
        @Query("take") take: Int = 50
    ): List<PinoutItemDto>

    @GET("api/v0/firmwares/pinouts/{id}")
    suspend fun getPinout(@Path("id") id: String): PinoutItemDto

    @GET("api/v0/firmwares/lookups/pinouts")
    suspend fun getPinoutLookups(): PinoutLookupsDto
}
