package objects;

/**
 * Only named as the element type in SchoolFragment.OnSchoolTopicChosen; stored topics are
 * SchoolTopicdb.
 */
public class SchoolTopic {
}
