package com.tms.android.lib.parsers;

import com.tms.android.lib.models.RowUsers;

/**
 * Reads users: a user answer (GET /users/{id}, the sign-in answer) or list, or the users of a
 * movement.
 */
public class UserParser extends RowClassParser<RowUsers> {

	public static final int USER_DETAIL = 1;
	public static final int MOVEMENT_USERS = 4;

	public UserParser(int queryType) {
		super(RowUsers.class, queryType == MOVEMENT_USERS ? "users" : null);
	}
}
