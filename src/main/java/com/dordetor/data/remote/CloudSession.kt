package com.dordetor.data.remote

/**
 * Where the cloud API goes and who it goes as: the base URL and the JWT of the signed-in user,
 * copied from the settings by [CloudSync]. The API client built by [createCloudApi] reads both on
 * every request.
 */
class CloudSession {
    @Volatile var baseUrl: String = ""
    @Volatile var jwt: String = ""
}
