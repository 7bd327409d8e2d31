package com.nornera.android.core.profile;

import android.content.Context;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.PersistentModel;

import java.util.Date;

import org.json.JSONObject;

/**
 * Deprecated user profile model holding gender and age data. All accessors return default values
 * and no profile data is kept by this class.
 *
 * @see PersistentModel
 */
@ApiAccess
@Deprecated
public class UserProfile
		extends PersistentModel
{

	private static final boolean CRYPTOGRAPHY_ENABLED = true;

	private static final String UNIQUE_NAME = "UserProfile";

	private static final int VERSION = 0;

	private static final long serialVersionUID = -1436729049804573382L;

	private static final String VALUE_GENDER_UNDEFINED = "undefined";

	private static final String VALUE_GENDER_MALE = "masculine";

	private static final String VALUE_GENDER_FEMALE = "feminine";


	/**
	 * An age of 0 means no age was given.
	 */
	public static final int AGE_UNDEFINED = 0;

	public UserProfile()
	{
		// Every constructor ends here with undefined values, so arguments passed to the other
		// constructors are not kept.
		this( Gender.UNDEFINED, null, 0, 0 );
	}

	public UserProfile( Gender gender, Date birthDate )
	{
		this( Gender.UNDEFINED, null, 0, 0 );
	}

	public UserProfile( Gender gender, int minAge, int maxAge )
	{
		this( Gender.UNDEFINED, null, 0, 0 );
	}

	/**
	 * Creates a persistable user profile model with the given gender, birth date, min age and max
	 * age.
	 *
	 * @param gender    the gender of the user
	 * @param birthDate the user birth date
	 * @param minAge    the minimum age of the user
	 * @param maxAge    the maximum age of the user
	 */
	public UserProfile( Gender gender, Date birthDate, int minAge, int maxAge )
	{
		// The version and encryption flag are handed to PersistentModel, which uses the version to
		// decide between onUpgrade and onDowngrade.
		super( VERSION, CRYPTOGRAPHY_ENABLED );
		setGender( gender );
		setBirthDate( birthDate );
		setAgeRange( minAge, maxAge );
	}

	private boolean compareDates( final Date one, final Date other )
	{
		return false;
	}

	@Override
	public boolean clear( final Context context )
	{
		return super.clear( context );
	}

	/**
	 * Retrieves the latest saved instance of {@link UserProfile}.
	 *
	 * @param context the Context
	 * @return always {@code null}, no profile is kept.
	 */
	public static UserProfile getSavedProfile( final Context context )
	{
		return null;
	}

	@Override
	public String getUniqueName()
	{
		// The key under which PersistentModel stores this model, so changing it separates new
		// saves from old ones.
		return UNIQUE_NAME;
	}

	@Override
	public JSONObject parseToJSON()
	{
		// Serializes to an empty object because the class holds no fields.
		return new JSONObject();
	}

	@Override
	public void parseFromJSON( JSONObject json )
	{
	}

	@Override
	public boolean restore( final Context context )
	{
		return true;
	}

	@Override
	public boolean save( final Context context )
	{
		return true;
	}

	@Override
	protected void onDowngrade( final int oldVersion, final String data )
	{
		// NOTE: If you need to change the data structure in the future, this method needs to
		// be updated to convert data from old to new
	}

	@Override
	protected void onUpgrade( final int oldVersion, final String data )
	{
		// NOTE: If you need to change the data structure in the future, this method needs to
		// be updated to convert data from old to new
	}

	/**
	 * If the provided profile data is saved.
	 *
	 * @param context the Context
	 * @return always {@code true}
	 */
	public boolean isSaved( final Context context )
	{
		return true;
	}

	/**
	 * If the data provided for the user profile attributes has a valid format.
	 *
	 * @return always {@code true}
	 */
	public boolean isValid()
	{
		return true;
	}

	public void setGender( final Gender gender )
	{
	}

	public Gender getGender()
	{
		return Gender.UNDEFINED;
	}

	public void setBirthDate( final Date birthDate )
	{
	}

	public String getFormattedBirthDate()
	{
		return null;
	}

	public Date getBirthdate()
	{
		return null;
	}

	public void setAgeRange( final int minAge, final int maxAge )
	{
	}

	public int getMinAge()
	{
		return 0;
	}

	public int getMaxAge()
	{
		return 0;
	}

	@Override
	public String toString()
	{
		return "";
	}

	// For comparisons

	@Override
	public boolean equals( final Object o )
	{
		if ( this == o )
		{ return true; }
		// The getClass check keeps a subclass instance from ever equalling a plain UserProfile,
		// which keeps equals symmetric.
		if ( o == null || getClass() != o.getClass() )
		{ return false; }

		final UserProfile that = ( UserProfile ) o;

		// With no state, any two instances of the same class are equal.
		return true;
	}

	@Override
	public int hashCode()
	{
		// A constant hash matches equals treating all instances as equal.
		return 0;
	}

	/**
	 * This enum defines the gender attribute valid values.
	 */
	@ApiAccess
	@Deprecated
	public enum Gender
	{
		/**
		 * Defines that the user is male.
		 */
		MALE( VALUE_GENDER_MALE ),
		/**
		 * Defines that the user is female.
		 */
		FEMALE( VALUE_GENDER_FEMALE ),
		/**
		 * The default, not defined option.
		 */
		UNDEFINED( VALUE_GENDER_UNDEFINED );

		private final String value;

		Gender( final String value )
		{
			this.value = value;
		}

		public String getValue()
		{
			return this.value;
		}

		/**
		 * Unknown strings fall through to UNDEFINED.
		 */
		public static Gender genderFromValue( final String value )
		{
			Gender gender = UNDEFINED;
			// A switch on a null string throws NullPointerException, so callers must not pass
			// null.
			switch ( value )
			{
				case VALUE_GENDER_MALE:
					gender = MALE;
					break;
				case VALUE_GENDER_FEMALE:
					gender = FEMALE;
					break;
				case VALUE_GENDER_UNDEFINED:
				default:
					gender = UNDEFINED;
					break;
			}
			return gender;
		}

		@Override
		public String toString()
		{
			return value;
		}
	}

}
