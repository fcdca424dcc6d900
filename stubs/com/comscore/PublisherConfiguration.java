// Stand-in for comScore's publisher settings (no registry serves the library): the publisher id
// and secret that the app gives.
package com.comscore;

public class PublisherConfiguration
{
	private final String publisherId;
	private final String publisherSecret;

	private PublisherConfiguration(Builder aBuilder)
	{
		publisherId = aBuilder.publisherId;
		publisherSecret = aBuilder.publisherSecret;
	}

	public String getPublisherId()
	{
		return publisherId;
	}

	public String getPublisherSecret()
	{
		return publisherSecret;
	}

	public static class Builder
	{
		private String publisherId;
		private String publisherSecret;

		public Builder publisherId(String aPublisherId)
		{
			publisherId = aPublisherId;
			return this;
		}

		public Builder publisherSecret(String aPublisherSecret)
		{
			publisherSecret = aPublisherSecret;
			return this;
		}

		public PublisherConfiguration build()
		{
			return new PublisherConfiguration(this);
		}
	}
}
