/*
 * Builds a fixed table of presence statuses and picks the status to show from an id, a status
 * title, a phone state and a do-not-disturb flag. StatusMap pairs each kind with a match label, an
 * icon and a DND flag. StatusList.load turns each seeded row into a Status whose map is found by
 * label and flag, and find chooses a row and may swap it for a phone or DND variant. Status has a
 * private constructor and no setters, so rows are only created through StatusList.
 */
package nz.co.landavan.vadaxchange.oldVersion._model;

import java.util.ArrayList;

import nz.co.landavan.vadaxchange.buddy1.R;

public class Status
{
	/**
	 * Each constant carries the label used for matching, an icon drawable and whether it is the
	 * DND variant. Several constants share a label and differ only in the flag, e.g. ONLINE and
	 * DND are both "Online".
	 */
	private enum StatusMap
	{
		// default custom status
		ONLINE ("Online", R.drawable.status_online, false),
		DND ("Online", R.drawable.status_dnd, true),
		
		// default exceptions
		OFFLINE ("Offline", R.drawable.status_offline, false),
		OFFLINE_DND ("Offline", R.drawable.status_dnd_offline, true),
		
		// default statuses
		OFFLINE_AWAY ("Offline - Away", R.drawable.status_away_offline, false),
		OFFLINE_MEETING ("Offline - Meeting", R.drawable.status_meeting_offline, false),
		OFFLINE_AVAILABLE ("Offline - Available", R.drawable.status_online_offline, false),
		MOBILE ("On Mobile", R.drawable.status_mobile, false),
		
		// default long break statuses
		HOLIDAY ("Offline - On Holiday", R.drawable.status_holiday, false),
		BUSINESS_TRIP ("Offline - On Business Trip", R.drawable.status_businesstrip, false),
		
		// default busy statuses
		MEETING ("Meeting", R.drawable.status_meeting_away, false),
		MEETING_DND ("Meeting", R.drawable.status_meeting_dnd, true),
		AWAY ("Away", R.drawable.status_away, false),
		AWAY_DND ("Away", R.drawable.status_away_dnd, true),
		
		// agent statuses
		AGENT ("Agent", R.drawable.status_agent, false),
		AGENT_BUSY ("Agent - Busy", R.drawable.status_agent_busy, false),
		AGENT_OFFLINE ("Agent - Offline", R.drawable.status_agent_offline, false),
		
		// default short break statuses
		BREAK ("On Break", R.drawable.status_away, false),
		LUNCH ("On Lunch", R.drawable.status_away, false),
		LEAVE ("On Leave", R.drawable.status_offline, false),
		
		// phone statuses
		PHONE ("Phone - Online", R.drawable.status_phone_online, false),
		PHONE_AWAY ("Phone - Away", R.drawable.status_phone_away, false),
		PHONE_CHATTY ("Phone - Chatty", R.drawable.status_phone_chatty, false),
		PHONE_OFFLINE ("Phone - Offline", R.drawable.status_phone_offline, false);
		
		private String label;
		private int icon;
		private boolean dnd;
		
		private StatusMap(String label, int resid, boolean dnd)
		{
			this.label = label;
			this.icon =	 resid;
			this.dnd = dnd;
		}
		
		public String getLabel()
		{
			return label;
		}
		
		public int getIcon()
		{
			return icon;
		}
		
		public boolean getDND()
		{
			return dnd;
		}
		
		/**
		 * Scans constants from last to first for a matching label and DND flag, so if two
		 * constants ever shared both, the later-declared one would win. With no match, including a
		 * null status, it returns ONLINE. Example: ("Offline", true) skips OFFLINE because its
		 * flag is false and returns OFFLINE_DND.
		 */
		public static StatusMap toMap(String status, boolean dnd)
		{
			StatusMap[] mapping = StatusMap.values();
			
			for (int i=mapping.length-1; i>=0; i--)
			{
				if (mapping[i].getLabel().equals(status))
				{
					if (mapping[i].getDND() == dnd)
						return mapping[i];
				}
			}
			
			return StatusMap.ONLINE;
		}
	}
	
	// default custom status
	public static final int ONLINE				= 999000;
	/**
	 * These ids name rows in StatusList and are separate from StatusMap; several ids can share a
	 * map kind, e.g. AGENT_AWAY is loaded with label "Agent" and maps to StatusMap.AGENT.
	 */
	public static final int DND					= 999002;
	
	// default exceptions
	public static final int OFFLINE				= 999003;
	public static final int OFFLINE_DND			= 999004;
	
	// default statuses
	public static final int MOBILE				= 999001;
	
	// default long break statuses
	public static final int HOLIDAY				= 999005;
	public static final int BUSINESS_TRIP		= 999006;
	
	// default busy statuses
	public static final int MEETING				= 999007;
	public static final int AWAY				= 999008;
	public static final int AWAY_DND			= 999009;
	
	// agent statuses
	public static final int AGENT_AWAY			= 999010;
	public static final int AGENT_BUSY			= 999011;
	public static final int AGENT_OFFLINE		= 999012;
	
	// default short break statuses
	public static final int BREAK				= 999013;
	public static final int LUNCH				= 999014;
	public static final int LEAVE				= 999015;
	
	// phone statuses
	public static final int PHONE				= 999016;
	public static final int PHONE_CHATTY		= 999017;
	public static final int PHONE_AWAY			= 999018;
	public static final int PHONE_OFFLINE		= 999019;
	
	
	/**
	 * map supplies the icon and the switch key in find; name is the displayed title that
	 * lookup(String, boolean) matches; system marks rows that find prefers when matching by title.
	 */
	private int id;
	private StatusMap map;
	private String name;
	private String message;
	private boolean selectable;
	private boolean system;
	
	private Status(int id, StatusMap map, String name, String message, boolean selectable, boolean system)
	{
		this.id =		 id;
		this.map =		 map;
		this.name =		 name;
		this.message =	 message;
		this.selectable = selectable;
		this.system =	 system;
	}
	
	public int getId()
	{
		return id;
	}
	
	public int getIcon()
	{
		return map.getIcon();
	}
	
	public StatusMap getMap()
	{
		return map;
	}
	
	public boolean isSelectable()
	{
		return selectable;
	}
	
	public boolean isSystem()
	{
		return system;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	/**
	 * The seeded rows are kept in insertion order, plus a second list of the selectable rows that
	 * is filled only by setLoaded(true).
	 */
	public static class StatusList
	{
		private ArrayList<Status> statuses;
		private ArrayList<Status> selectables;
		
		private boolean loaded;
		
		/**
		 * The twenty default rows are seeded here, so lookups work at once, but loaded still
		 * starts false.
		 */
		public StatusList()
		{
			this.statuses = new ArrayList<Status>();
			this.selectables = new ArrayList<Status>();
			this.loaded = false;
			
			this.setup();
		}
		
		/**
		 * Nothing is cleared first, so calling this again duplicates every row, and the lookups
		 * return the earliest copy. Each call passes the mapping label as name and the displayed
		 * text as title, e.g. DND is mapped via ("Online", true) but titled "Do not disturb".
		 */
		public void setup()
		{
			this.load(ONLINE,			"Online",						"Online",						"Online",					false,	false,	false);
			this.load(MOBILE,			"On Mobile",					"On Mobile",					"Currently not at my desk", false,	false,	false);
			this.load(DND,				"Online",						"Do not disturb",				"Please do not disturb",	true,	false,	false);
			this.load(OFFLINE,			"Offline",						"Offline",						"Offline",					false,	false,	false);
			this.load(OFFLINE_DND,		"Offline",						"Do not disturb - Offline",		"",							true,	false,	true);
			
			this.load(HOLIDAY,			"Offline - On Holiday",			"Offline - On Holiday",			"On Leave",					false,	false,	false);
			this.load(BUSINESS_TRIP,	"Offline - On Business Trip",	"Offline - On Business Trip",	"On Business",				false,	false,	false);
			
			this.load(MEETING,			"Meeting",						"Meeting",						"In a meeting",				false,	false,	false);
			this.load(AWAY,				"Away",							"Away",							"Be back later",			false,	false,	false);
			this.load(AWAY_DND,			"Away",							"Away - Do Not Disturb",		"Be back later",			true,	false,	false);
			
			this.load(AGENT_AWAY,		"Agent",						"Agent - Away",					"",							false,	false,	true);
			this.load(AGENT_BUSY,		"Agent - Busy",					"Agent - Busy",					"",							false,	false,	true);
			this.load(AGENT_OFFLINE,	"Agent - Offline",				"Agent - Offline",				"",							false,	false,	true);
			
			this.load(BREAK,			"On Break",						"On Break",						"On a break",				false,	false,	false);
			this.load(LUNCH,			"On Lunch",						"On Lunch",						"On lunch",					false,	false,	false);
			this.load(LEAVE,			"On Leave",						"On Leave",						"On leave",					false,	false,	false);
			
			this.load(PHONE,			"Phone - Online",				"Phone - Online",				"",						 	false,	false,	true);
			this.load(PHONE_AWAY,		"Phone - Away",					"Phone - Away",					"",							false,	false,	true);
			this.load(PHONE_CHATTY,		"Phone - Chatty",				"Phone - Chatty",				"",							false,	false,	true);
			this.load(PHONE_OFFLINE,	"Phone - Offline",				"Phone - Offline",				"",							false,	false,	true);
		}
		
		/**
		 * The map is resolved from name and dnd, never from title, and an unmatched pair maps to
		 * ONLINE. Example: OFFLINE_DND is loaded with "Offline" and dnd true, so it gets
		 * StatusMap.OFFLINE_DND, and lookup("Do not disturb - Offline", true) finds it later.
		 */
		public void load(int id, String name, String title, String message, boolean dnd, boolean selectable, boolean system)
		{
			StatusMap map = StatusMap.toMap(name, dnd);
			Status status = new Status(id, map, title, message, selectable, system);
			
			this.statuses.add(status);
		}
		
		/**
		 * Passing true copies every selectable row into selectables without resetting that list,
		 * so a second true appends the same rows again; false leaves it unchanged.
		 */
		public void setLoaded(boolean loaded)
		{
			this.loaded = loaded;
			
			if (loaded)
			{
				for (Status status: statuses)
					if (status.isSelectable())
						selectables.add(status);
			}
		}
		
		public boolean isLoaded()
		{
			return loaded;
		}
		
		public ArrayList<Status> selectables()
		{
			return this.selectables;
		}
		
		/**
		 * After this, lookups find nothing until setup or load add rows again.
		 */
		public void clear()
		{
			this.statuses.clear();
			this.selectables.clear();
			this.loaded = false;
		}
		
		public Status lookup(int id)
		{
			for (Status status: statuses)
				if (status.getId() == id)
					return status;
			
			return null;
		}
		
		/**
		 * Matches the title (getName), not the mapping label.
		 */
		public Status lookup(String name, boolean system)
		{
			// Title and system flag must both match, so one title can exist as a system row and as
			// a user row; null when none qualifies.
			for (Status status: statuses)
				if (status.getName().equals(name))
					if (system == status.isSystem())
						return status;
			
			return null;
		}
		
		/**
		 * phone must be non-null because it is compared with equals. A RINGING phone overrides
		 * everything and yields PHONE_CHATTY. Otherwise a row is found by id when id > 0, or by
		 * title with system rows first. A row found by id while the phone is idle is returned
		 * untouched. Title matches, and id matches during a call, go through the switch. If
		 * nothing is found, the result is the Online row with no phone or DND adjustment.
		 */
		public Status find(int id, String current, String phone, boolean dnd)
		{
			Status status = null;
			
			boolean isPhone = !phone.equals("IDLE"); 
			// Is Mobile/Phone?
			if (isPhone)
			{
				if (phone.equals("RINGING"))
					return lookup(Status.PHONE_CHATTY);
			}
			
			// [IF has Id] - Lookup by Id
			if (id > 0)
				status = lookup(id);
			
			// Lookup Status
			if (status == null)
			{
				// [ELSE - no Id, Lookup by Name (priority to system status first)] 
				// Lookup system status
				status = lookup(current, true);
				
				// [IF not, find by Name (is a user status)
				if (status == null)
					status = lookup(current, false);
			}
			// Found by Id and not on the phone: use it as it is
			else if (!isPhone)
			{
				return status;
			}
			
			// [IF not yet found]
			if (status == null)
				// [get Status: Online]
				status = lookup(Status.ONLINE);
			else
			{
				// else convert current Status to lookup preferred status
				switch (status.getMap())
				{
					// [ELSE - IF Offline] and isMobile/Phone
					//		 - get Status: Phone Offline
					case OFFLINE:
						// On a call, an offline row becomes PHONE_OFFLINE; otherwise DND swaps in
						// the system OFFLINE_DND row, and without DND the found row stays.
						if (isPhone)
						{
							status = lookup(Status.PHONE_OFFLINE);
							break;
						}
						
						if (dnd) status = lookup(Status.OFFLINE_DND);
						break;
					
					// From here on, most DND branches look up a non-system row by title; when no
					// such row has that title, lookup returns null and find returns that null.
					case OFFLINE_AWAY:
						if (isPhone)
						{
							status = lookup(Status.PHONE_OFFLINE);
							break;
						}
						
						if (dnd) status = lookup("Offline - Away", false); 
						break;
					
					case OFFLINE_MEETING:
						if (isPhone)
						{
							status = lookup(Status.PHONE_OFFLINE);
							break;
						}
						
						if (dnd) status = lookup("Offline - In Meeting", false);
						break;
						
					case OFFLINE_AVAILABLE:
						if (isPhone)
						{
							status = lookup(Status.PHONE_OFFLINE);
							break;
						}
						
						if (dnd) status = lookup(Status.OFFLINE_DND);	
						break;
						
					case HOLIDAY:
						if (isPhone)
						{
							status = lookup(Status.PHONE_OFFLINE);
							break;
						}
						
						if (dnd) status = lookup("Offline - On Holiday", false);	
						break;
						
					case BUSINESS_TRIP:
						if (isPhone)
						{
							status = lookup(Status.PHONE_AWAY);
							break;
						}
						
						if (dnd) status = lookup("Offline - On Business Trip", false);	
						break;
						
					// [ELSE - IF Meeting] and isMobile/Phone
					//		- get Status: Phone Online
					case MEETING:
						if (isPhone)
						{
							status = lookup(Status.PHONE);
							break;
						}
						
						if (dnd) status = lookup("Meeting - Do Not Disturb", false);	
						break;
						
					// Example: id 0, current "Away", phone IDLE, dnd true. No system row is titled
					// "Away", so the user row AWAY (999008) is found. Its map is AWAY, and the DND
					// branch returns the row titled "Away - Do Not Disturb", which is AWAY_DND.
					case AWAY:
						if (isPhone)
						{
							status = lookup(Status.PHONE_AWAY);
							break;
						}
						
						if (dnd) status = lookup("Away - Do Not Disturb", false);	
						break;
						
					// All three agent kinds collapse to AGENT_BUSY when the phone is in use or DND
					// is set; otherwise the found agent row is kept.
					case AGENT:
					case AGENT_BUSY:
					case AGENT_OFFLINE:
						if (isPhone)
						{
							status = lookup(Status.AGENT_BUSY);
							break;
						}
						
						if (dnd) status = lookup(Status.AGENT_BUSY);	
						break;	
						
					case BREAK:
						if (isPhone)
						{
							status = lookup(Status.PHONE_AWAY);
							break;
						}
						
						if (dnd) status = lookup("On Break", false);	
						break;
						
					case LUNCH:
						if (isPhone)
						{
							status = lookup(Status.PHONE_AWAY);
							break;
						}
						
						if (dnd) status = lookup("On Lunch", false);	
						break;
						
					case LEAVE:
						if (isPhone)
						{
							status = lookup(Status.PHONE_OFFLINE);
							break;
						}
						
						if (dnd) status = lookup("On Leave", false);	
						break;
						
					// [ELSE if isMobile/Phone]
					//		- get Status: Phone Online
					default:
						// This is reached by the remaining kinds, including ONLINE, DND, MOBILE
						// and the phone kinds; e.g. an Online row with dnd true becomes the user
						// row titled "Do not disturb".
						if (isPhone)
						{
							status = lookup(Status.PHONE);
							break;
						}
						
						if (dnd) status = lookup("Do not disturb", false);
						break;
				}
			}
			
			return status;
		}
	}
}
