/*
 * Server reply naming the storage URL to use, along with a user ID.
 */
package com.garnevo.skewer.backup;

import com.github.gfx.static_gson.annotation.JsonSerializable;

@JsonSerializable

public class BackupUrl {

    public String requestUrl;
    public String userId;
}
