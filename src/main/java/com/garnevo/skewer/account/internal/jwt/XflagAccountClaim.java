/*
 * Holds the claim fields of an account token and converts them to and from JSON through the shared
 * XflagGson instance. Builder collects the settings. The constructor that takes a Builder derives
 * the remaining fields: the issue time comes from the clock or the builder, the expiry is the
 * issue time plus the lifetime, and a random UUID token id is set only when requested.
 */
package com.garnevo.skewer.account.internal.jwt;

import android.support.annotation.NonNull;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.garnevo.skewer.json.XflagGson;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@JsonSerializable
public class XflagAccountClaim {
  String subject;
  String audience;
  String issuer;
  Date issuedAt;
  Date expiresAt;
  String appId;
  String tokenId;

  /**
   * Leaves every field null.
   */
  public XflagAccountClaim() {
  }

  public XflagAccountClaim(final Builder builder) {
    this.subject = builder.subject;
    this.audience = builder.audience;
    this.issuer = builder.issuer;

    // useCurrentTime overrides any issuedAt on the builder. The builder has no setter for
    // issuedAt, so without useCurrentTime the issue time stays null.
    if (builder.useCurrentTime) {
      this.issuedAt = new Date();
    } else {
      this.issuedAt = builder.issuedAt;
    }

    // The expiry is set only when there is an issue time. For example, issuedAt at 1,000,000 ms
    // with a 900-second lifetime gives expiresAt at 1,900,000 ms. Without an issue time both dates
    // stay null.
    if (this.issuedAt != null) {
      this.expiresAt = new Date(this.issuedAt.getTime() +
          TimeUnit.SECONDS.toMillis(builder.lifetimeSeconds));
    }

    this.appId = builder.appId;

    if (builder.generateTokenId) {
      this.tokenId = UUID.randomUUID().toString();
    }
  }

  public static class Builder {
    private String subject;
    private String audience;
    private Date issuedAt;
    /**
     * Defaults to 0, which makes expiresAt equal to issuedAt.
     */
    private long lifetimeSeconds;
    private String appId;
    private boolean useCurrentTime;
    private boolean generateTokenId;
    /**
     * No setter changes this value, so every claim built here carries the same issuer.
     */
    private String issuer = "https://api.platform.example";

    public Builder setLifetimeSeconds(final long lifetimeSeconds) {
      this.lifetimeSeconds = lifetimeSeconds;
      return this;
    }

    public Builder setSubject(final String subject) {
      this.subject = subject;
      return this;
    }

    public Builder setGenerateTokenId(final boolean genTokenId) {
      this.generateTokenId = genTokenId;
      return this;
    }

    @NonNull
    public XflagAccountClaim build() {
      return new XflagAccountClaim(this);
    }

    public Builder setAudience(final String audience) {
      this.audience = audience;
      return this;
    }

    public Builder setUseCurrentTime(final boolean useCurrentTime) {
      this.useCurrentTime = useCurrentTime;
      return this;
    }

    public Builder setAppId(final String appId) {
      this.appId = appId;
      return this;
    }
  }

  public static XflagAccountClaim fromJson(@NonNull final String jsonData) {
    return XflagGson.INSTANCE.fromJson(jsonData, XflagAccountClaim.class);
  }

  public String toJson() {
    return XflagGson.INSTANCE.toJson(this);
  }
}
