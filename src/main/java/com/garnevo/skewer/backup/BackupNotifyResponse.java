/*
 * Body of the notify response, holding the user ID the server returns.
 */
package com.garnevo.skewer.backup;

import com.github.gfx.static_gson.annotation.JsonSerializable;

@JsonSerializable

class BackupNotifyResponse {

    public String userId;
}
