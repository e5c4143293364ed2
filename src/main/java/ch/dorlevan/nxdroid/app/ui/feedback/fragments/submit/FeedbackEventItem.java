/*
 * Pairs one feedback type with its category and passes the pair between components as a
 * Parcelable. getTitle maps the type to a localized resource string, and getDescription maps it to
 * fixed Italian text; both return an empty string for a type without a case. The parcel form is
 * two ints, the type's ordinal and then the category's ordinal. writeToParcel writes them, and the
 * Parcel constructor, called by FeedbackEventItemCreator, reads them back in the same order.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.lib.Types.UserFeedbackCategory;
import ch.dorlevan.nxdroid.lib.Types.UserFeedbackType;

import it.wind.windnet.R;

public class FeedbackEventItem implements Parcelable {

	private UserFeedbackType type;
	private UserFeedbackCategory category;
	
	public FeedbackEventItem(UserFeedbackType type, UserFeedbackCategory category) {
		this.type = type;
		this.category = category;
	}

	/**
	 * Reads the two ints in the order writeToParcel writes them; values() turns them back into
	 * constants, so neither enum may change order between writing and reading.
	 */
	public FeedbackEventItem(Parcel source) {
		int feedbackTypeOrdinal = source.readInt();
		type = UserFeedbackType.values()[feedbackTypeOrdinal];
		
		int feedbackCategoryOrdinal = source.readInt();
		category = UserFeedbackCategory.values()[feedbackCategoryOrdinal];
	}
	
	public final UserFeedbackType getType() {
		return type;
	}

	/**
	 * A null context gives an empty string instead of a resource lookup.
	 */
	public final String getTitle(Context ctx) {
		String result = "";
		
		if (ctx != null){
			switch (type) {
			case BadVideoQuality:
				result = ctx.getResources().getString(R.string.bad_video_quality);
				break;

			case DropCall:
				result = ctx.getResources().getString(R.string.drop_call);
				break;

			case ImpossibleToCall:
				result = ctx.getResources().getString(R.string.impossible_to_call);
				break;

			case ImpossibleToHear:
				result = ctx.getResources().getString(R.string.impossible_to_hear_call);
				break;

			case DataConnectionDropped:
				result = ctx.getResources().getString(R.string.data_connection_dropped);
				break;
				
			case EchoInCall:
				result = ctx.getResources().getString(R.string.echo_in_call);
				break;
				
			case ImpossibleToConnect:
				result = ctx.getResources().getString(R.string.impossible_to_connect);
				break;
				
			case SlowConnection:
				result = ctx.getResources().getString(R.string.slow_connection);
				break;

			default:
				break;
			}
		
		}
		
		return result;
	}
	
	/**
	 * Unlike getTitle this needs no context, and its text is the same whatever the device locale.
	 */
	public final String getDescription() {
		String result = "";
		
		switch (type) {
		case BadVideoQuality:
			result = "Scarsa qualità video";
			break;

		case DropCall:
			result = "Caduta di chiamata";
			break;

		case ImpossibleToCall:
			result = "Impossibile chiamare";
			break;

		case ImpossibleToHear:
			result = "Scarsa qualità audio";
			break;

		case DataConnectionDropped:
			result = "Connessione dati interrotta";
			break;
			
		case EchoInCall:
			result = "Problemi a ricevere chiamate";
			break;
			
		case ImpossibleToConnect:
			result = "Impossibile connettersi";
			break;
			
		case SlowConnection:
			result = "Connessione lenta";
			break;

		default:
			break;
		}
		
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type.ordinal());
		dest.writeInt(category.ordinal());
	}
	
	/**
	 * The Parcelable machinery finds this field by the name CREATOR when rebuilding items, so it
	 * must stay public and static.
	 */
	public static final Parcelable.Creator CREATOR = new   FeedbackEventItemCreator();

}
