package Data.Services;

import Data.Dao.GroupDAO;
import Data.Entities.Group;

import java.util.List;

/**
 * Use this object for access to GroupDAO methods and data.
 * Use this in the models and controllers of GUI.
 */
public class GroupService {
  final GroupDAO groupDAO;

  /**
   * GroupService Constructor. Throws an exception when dataBasePath is empty.
   *
   * @param dataBasePath target DataBase path.
   * @throws Exception when the dataBasePath is empty or null.
   */
  public GroupService(String dataBasePath) throws Exception {
    // Empty or null paths are rejected before any DAO is created.
    if (dataBasePath == null || dataBasePath.isEmpty()) {
      throw new Exception("Data base path cannot be empty or null");
    }
    this.groupDAO = new GroupDAO(dataBasePath);
  }

  /**
   * Returns the database version number reported by the group DAO.
   */
  public int getUserDbVersion() {
    return this.groupDAO.getUserDbVersion();
  }

  /**
   * Selects all records in DataBase Table group.
   *
   * @return list of all Group records.
   */
  public List<Group> getAll() {
    return groupDAO.getAll();
  }
  /**
   * Save group to DB.
   *
   * @param group entity that will be stored.
   * @return id of the saved entity.
   */
  public long save(Group group) {
    // Returns the id of the saved group.
    return this.groupDAO.save(group);
  }
  /**
   * Updates entity in database.
   *
   * @param group entity, that will be updated.
   */
  public void update(Group group) {
    this.groupDAO.update(group);
  }
} /* end GroupService */
