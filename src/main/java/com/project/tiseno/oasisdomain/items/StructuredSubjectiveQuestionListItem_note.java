package com.project.tiseno.oasisdomain.items;

/**
 * One sub-question of a note: the same fields as a structured question's sub-question, kept as
 * its own type for the note lists.
 */
public class StructuredSubjectiveQuestionListItem_note extends StructuredSubjectiveQuestionListItem {
}
