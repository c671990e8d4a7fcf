package com.misano.squid

private const val ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER"
/**
 * One comma-separated string of base URLs; splitting it on commas yields five entries.
 */
private const val DEFAULT_ENTRY_POINTS = "https://203.0.113.10,https://client-api-a.example,https://client-api-b.example,https://client-api-c.example,https://client-api-cdn.example"
private const val DEFAULT_SITE_URL = "https://cn.site.example"
private const val DEFAULT_DOCS_URL = "https://docs.site.example"
/**
 * Fallback notice JSON: a "latest" object plus a "history" array, both with content and
 * release_date.
 */
private const val DEFAULT_NOTICE_DATA =
    "{\"latest\":{\"content\":\"暂无公告\",\"release_date\":\"2019/03/13\"},\"history\":[{\"content\":\"\",\"release_date\":\"2019/03/13\"}]}"
/**
 * Fallback profile JSON with id, port and traffic counters at zero and empty subscription links.
 */
private const val DEFAULT_USER_PROFILE_DATA =
    "{\"id\":0,\"nickname\":\"\\u672a\\u77e5\",\"account\":\"\\u672a\\u77e5\",\"port\":0,\"passwd\":\"x\",\"uuid\":\"00000000-0000-0000-0000-000000000000\",\"transfer_enable\":0,\"u\":0,\"d\":0,\"t\":0,\"enable\":1,\"speed_limit\":0,\"credit\":0,\"expired_at\":\"1984-04-01\",\"ban_time\":0,\"level\":1,\"group\":null,\"last_login\":0,\"reset_time\":0,\"invite_num\":null,\"status\":1,\"sublink\":\"\",\"clashsub\":\"\",\"clash_sublink_path\":\"\",\"label_list\":[],\"top_label\":\"\"}"

private const val KEY_PREFERENCES = "squid_preferences"
private const val KEY_ENTRY_POINTS = "entrypoints" // 接入点
private const val KEY_SITE_URL = "site_url" // 主站
private const val KEY_DOCS_URL = "docs_url" // 文档
private const val KEY_FIRST_LAUNCH = "first_launch" // 是否是第一次启动
private const val KEY_NOTICE = "notice" // 公告信息
private const val KEY_TOKEN = "token" // token
private const val KEY_USER_PROFILE = "user_profile" // 用户信息
