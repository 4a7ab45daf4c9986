package com.cyvotix.validador.data.model

/**
 * Only id and title are non-null; every date stays an unparsed string.
 */
data class Contract(
    val id: Int,
    val title: String,
    val phone: String?,
    val startDate: String?,
    val companyId: Int?,
    val createDate: String?,
    val updateDate: String?,
    val deleteDate: String?
)
